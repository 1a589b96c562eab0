// Stand-in for Minecraft: net.minecraft.world.phys.shapes.Shapes (a plain shell; members are added from the project's callers).
package net.minecraft.world.phys.shapes;

public class Shapes {
}
