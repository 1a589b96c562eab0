// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.ZoroOnigashimaEntity.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ZoroOnigashimaEntity extends MinepieceGeoMonster {
    public ZoroOnigashimaEntity(EntityType<? extends ZoroOnigashimaEntity> type, Level world) { super(type, world, "zoro_onigashima"); }
}
