// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.PirateEntity.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class PirateEntity extends MinepieceGeoMonster {
    public PirateEntity(EntityType<? extends PirateEntity> type, Level world) { super(type, world, "pirate"); }
}
