// Stand-in for Minecraft: net.minecraft.world.SimpleMenuProvider (a plain shell; members are added from the project's callers).
package net.minecraft.world;

public class SimpleMenuProvider {
}
