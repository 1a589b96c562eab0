// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.SilversRayleighOldEntity.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class SilversRayleighOldEntity extends MinepieceGeoMonster {
    public SilversRayleighOldEntity(EntityType<? extends SilversRayleighOldEntity> type, Level world) { super(type, world, "silvers_rayleigh_old"); }
}
