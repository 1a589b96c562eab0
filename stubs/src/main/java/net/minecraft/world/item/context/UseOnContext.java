// Stand-in for Minecraft: net.minecraft.world.item.context.UseOnContext (a plain shell; members are added from the project's callers).
package net.minecraft.world.item.context;

public class UseOnContext {
}
