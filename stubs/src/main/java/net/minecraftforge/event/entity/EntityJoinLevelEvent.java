// Stand-in for Minecraft Forge: net.minecraftforge.event.entity.EntityJoinLevelEvent (a plain shell; members are added from the project's callers).
package net.minecraftforge.event.entity;

public class EntityJoinLevelEvent extends EntityEvent {
}
