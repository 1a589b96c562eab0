// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.ShanksEntity.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ShanksEntity extends MinepieceGeoMonster {
    public ShanksEntity(EntityType<? extends ShanksEntity> type, Level world) { super(type, world, "shanks"); }
}
