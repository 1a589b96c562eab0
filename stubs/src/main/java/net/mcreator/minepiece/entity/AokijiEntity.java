// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.AokijiEntity.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class AokijiEntity extends MinepieceGeoMonster {
    public AokijiEntity(EntityType<? extends AokijiEntity> type, Level world) { super(type, world, "aokiji"); }
}
