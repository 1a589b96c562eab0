// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.OarsEntity.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class OarsEntity extends MinepieceGeoMonster {
    public OarsEntity(EntityType<? extends OarsEntity> type, Level world) { super(type, world, "oars"); }
}
