// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.GolDRogerEntity.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class GolDRogerEntity extends MinepieceGeoMonster {
    public GolDRogerEntity(EntityType<? extends GolDRogerEntity> type, Level world) { super(type, world, "gol_droger"); }
}
