// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.ShamrockEntity.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ShamrockEntity extends MinepieceGeoMonster {
    public ShamrockEntity(EntityType<? extends ShamrockEntity> type, Level world) { super(type, world, "shamrock"); }
}
