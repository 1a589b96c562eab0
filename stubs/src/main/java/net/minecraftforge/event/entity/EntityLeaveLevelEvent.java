// Stand-in for Minecraft Forge: net.minecraftforge.event.entity.EntityLeaveLevelEvent (a plain shell; members are added from the project's callers).
package net.minecraftforge.event.entity;

public class EntityLeaveLevelEvent extends EntityEvent {
}
