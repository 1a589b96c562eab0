// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.BrookEntity.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class BrookEntity extends MinepieceGeoMonster {
    public BrookEntity(EntityType<? extends BrookEntity> type, Level world) { super(type, world, "brook"); }
}
