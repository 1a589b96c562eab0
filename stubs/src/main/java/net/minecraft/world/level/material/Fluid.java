// Stand-in for Minecraft: net.minecraft.world.level.material.Fluid (a plain shell; members are added from the project's callers).
package net.minecraft.world.level.material;

public class Fluid {
}
