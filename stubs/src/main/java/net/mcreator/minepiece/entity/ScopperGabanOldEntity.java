// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.ScopperGabanOldEntity.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ScopperGabanOldEntity extends MinepieceGeoMonster {
    public ScopperGabanOldEntity(EntityType<? extends ScopperGabanOldEntity> type, Level world) { super(type, world, "scopper_gaban_old"); }
}
