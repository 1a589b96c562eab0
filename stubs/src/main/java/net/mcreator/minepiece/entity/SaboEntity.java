// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.SaboEntity.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class SaboEntity extends MinepieceGeoMonster {
    public SaboEntity(EntityType<? extends SaboEntity> type, Level world) { super(type, world, "sabo"); }
}
