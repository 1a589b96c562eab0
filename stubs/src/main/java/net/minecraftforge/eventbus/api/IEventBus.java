// Stand-in for Minecraft Forge: net.minecraftforge.eventbus.api.IEventBus (a plain shell; members are added from the project's callers).
package net.minecraftforge.eventbus.api;

public interface IEventBus {
}
