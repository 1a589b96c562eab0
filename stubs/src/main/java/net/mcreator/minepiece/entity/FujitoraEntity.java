// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.FujitoraEntity.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class FujitoraEntity extends MinepieceGeoMonster {
    public FujitoraEntity(EntityType<? extends FujitoraEntity> type, Level world) { super(type, world, "fujitora"); }
}
