// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.MarshallDTeachEntity.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class MarshallDTeachEntity extends MinepieceGeoMonster {
    public MarshallDTeachEntity(EntityType<? extends MarshallDTeachEntity> type, Level world) { super(type, world, "marshall_dteach"); }
}
