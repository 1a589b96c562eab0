// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.EntityHaoshokuHaki2Entity.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EntityHaoshokuHaki2Entity extends MinepieceGeoMonster {
    public EntityHaoshokuHaki2Entity(EntityType<? extends EntityHaoshokuHaki2Entity> type, Level world) { super(type, world, "entity_haoshoku_haki2"); }
}
