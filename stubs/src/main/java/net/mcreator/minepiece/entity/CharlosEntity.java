// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.CharlosEntity.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class CharlosEntity extends MinepieceGeoMonster {
    public CharlosEntity(EntityType<? extends CharlosEntity> type, Level world) { super(type, world, "charlos"); }
}
