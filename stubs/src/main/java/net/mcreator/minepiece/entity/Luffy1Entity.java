// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.Luffy1Entity.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Luffy1Entity extends MinepieceGeoMonster {
    public Luffy1Entity(EntityType<? extends Luffy1Entity> type, Level world) { super(type, world, "luffy1"); }
}
