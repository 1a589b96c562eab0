// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.LuffyEastBlueEntity.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class LuffyEastBlueEntity extends MinepieceGeoMonster {
    public LuffyEastBlueEntity(EntityType<? extends LuffyEastBlueEntity> type, Level world) { super(type, world, "luffy_east_blue"); }
}
