// Stand-in for Minecraft: net.minecraft.world.level.gameevent.GameEvent (a plain shell; members are added from the project's callers).
package net.minecraft.world.level.gameevent;

public class GameEvent {
}
