// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.PacifistaEntity.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class PacifistaEntity extends MinepieceGeoMonster {
    public PacifistaEntity(EntityType<? extends PacifistaEntity> type, Level world) { super(type, world, "pacifista"); }
}
