// Stand-in for Minecraft: net.minecraft.world.SimpleContainer (a plain shell; members are added from the project's callers).
package net.minecraft.world;

public class SimpleContainer implements Container {
}
