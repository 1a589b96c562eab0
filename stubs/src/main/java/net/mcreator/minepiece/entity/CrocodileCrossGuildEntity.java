// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.CrocodileCrossGuildEntity.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class CrocodileCrossGuildEntity extends MinepieceGeoMonster {
    public CrocodileCrossGuildEntity(EntityType<? extends CrocodileCrossGuildEntity> type, Level world) { super(type, world, "crocodile_cross_guild"); }
}
