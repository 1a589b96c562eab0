// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.ScopperGabanEntity.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ScopperGabanEntity extends MinepieceGeoMonster {
    public ScopperGabanEntity(EntityType<? extends ScopperGabanEntity> type, Level world) { super(type, world, "scopper_gaban"); }
}
