// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.Franky2YearsLaterEntity.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Franky2YearsLaterEntity extends MinepieceGeoMonster {
    public Franky2YearsLaterEntity(EntityType<? extends Franky2YearsLaterEntity> type, Level world) { super(type, world, "franky2_years_later"); }
}
