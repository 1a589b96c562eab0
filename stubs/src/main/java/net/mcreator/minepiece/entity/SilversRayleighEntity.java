// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.SilversRayleighEntity.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class SilversRayleighEntity extends MinepieceGeoMonster {
    public SilversRayleighEntity(EntityType<? extends SilversRayleighEntity> type, Level world) { super(type, world, "silvers_rayleigh"); }
}
