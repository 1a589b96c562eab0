// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.EnelEntity.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EnelEntity extends MinepieceGeoMonster {
    public EnelEntity(EntityType<? extends EnelEntity> type, Level world) { super(type, world, "enel"); }
}
