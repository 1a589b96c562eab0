// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.BoaHancockEntity.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class BoaHancockEntity extends MinepieceGeoMonster {
    public BoaHancockEntity(EntityType<? extends BoaHancockEntity> type, Level world) { super(type, world, "boa_hancock"); }
}
