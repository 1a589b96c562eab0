// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.SanjiOnigashimaEntity.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class SanjiOnigashimaEntity extends MinepieceGeoMonster {
    public SanjiOnigashimaEntity(EntityType<? extends SanjiOnigashimaEntity> type, Level world) { super(type, world, "sanji_onigashima"); }
}
