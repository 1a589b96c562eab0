// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.EntityZeusEntity.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EntityZeusEntity extends MinepieceGeoMonster {
    public EntityZeusEntity(EntityType<? extends EntityZeusEntity> type, Level world) { super(type, world, "entity_zeus"); }
}
