// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.RyokugyuEntity.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class RyokugyuEntity extends MinepieceGeoMonster {
    public RyokugyuEntity(EntityType<? extends RyokugyuEntity> type, Level world) { super(type, world, "ryokugyu"); }
}
