// Stand-in for Minecraft: net.minecraft.world.InteractionResultHolder (a plain shell; members are added from the project's callers).
package net.minecraft.world;

public class InteractionResultHolder<T> {
}
