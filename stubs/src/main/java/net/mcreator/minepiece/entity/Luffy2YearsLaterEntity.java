// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.Luffy2YearsLaterEntity.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Luffy2YearsLaterEntity extends MinepieceGeoMonster {
    public Luffy2YearsLaterEntity(EntityType<? extends Luffy2YearsLaterEntity> type, Level world) { super(type, world, "luffy2_years_later"); }
}
