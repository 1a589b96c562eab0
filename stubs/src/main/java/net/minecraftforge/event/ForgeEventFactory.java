// Stand-in for Minecraft Forge: net.minecraftforge.event.ForgeEventFactory (a plain shell; members are added from the project's callers).
package net.minecraftforge.event;

public class ForgeEventFactory {
}
