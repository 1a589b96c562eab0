// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.DorryEntity.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class DorryEntity extends MinepieceGeoMonster {
    public DorryEntity(EntityType<? extends DorryEntity> type, Level world) { super(type, world, "dorry"); }
}
