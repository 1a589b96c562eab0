// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.MarshallDTeachFourEmperorsEntity.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class MarshallDTeachFourEmperorsEntity extends MinepieceGeoMonster {
    public MarshallDTeachFourEmperorsEntity(EntityType<? extends MarshallDTeachFourEmperorsEntity> type, Level world) { super(type, world, "marshall_dteach_four_emperors"); }
}
