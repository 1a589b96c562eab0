// Stand-in for Minecraft Forge: net.minecraftforge.event.entity.player.AttackEntityEvent (a plain shell; members are added from the project's callers).
package net.minecraftforge.event.entity.player;

public class AttackEntityEvent extends PlayerEvent {
}
