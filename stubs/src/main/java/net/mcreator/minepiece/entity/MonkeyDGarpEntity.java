// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.MonkeyDGarpEntity.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class MonkeyDGarpEntity extends MinepieceGeoMonster {
    public MonkeyDGarpEntity(EntityType<? extends MonkeyDGarpEntity> type, Level world) { super(type, world, "monkey_dgarp"); }
}
