// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.MonkeyDGarp2Entity.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class MonkeyDGarp2Entity extends MinepieceGeoMonster {
    public MonkeyDGarp2Entity(EntityType<? extends MonkeyDGarp2Entity> type, Level world) { super(type, world, "monkey_dgarp2"); }
}
