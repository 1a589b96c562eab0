// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.PeronaEntity.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class PeronaEntity extends MinepieceGeoMonster {
    public PeronaEntity(EntityType<? extends PeronaEntity> type, Level world) { super(type, world, "perona"); }
}
