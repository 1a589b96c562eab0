// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.BanditEntity.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class BanditEntity extends MinepieceGeoMonster {
    public BanditEntity(EntityType<? extends BanditEntity> type, Level world) { super(type, world, "bandit"); }
}
