// Stand-in for Minecraft Forge: net.minecraftforge.event.entity.EntityMobGriefingEvent (Result decides the mobGriefing rule).
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.HasResult;

@HasResult
public class EntityMobGriefingEvent extends EntityEvent {
    public EntityMobGriefingEvent(Entity entity) { super(entity); }
}
