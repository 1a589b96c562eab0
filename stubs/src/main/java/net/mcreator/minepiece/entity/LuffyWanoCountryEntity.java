// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.LuffyWanoCountryEntity.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class LuffyWanoCountryEntity extends MinepieceGeoMonster {
    public LuffyWanoCountryEntity(EntityType<? extends LuffyWanoCountryEntity> type, Level world) { super(type, world, "luffy_wano_country"); }
}
