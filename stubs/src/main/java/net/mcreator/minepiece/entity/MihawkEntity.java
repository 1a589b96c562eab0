// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.MihawkEntity.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class MihawkEntity extends MinepieceGeoMonster {
    public MihawkEntity(EntityType<? extends MihawkEntity> type, Level world) { super(type, world, "mihawk"); }
}
