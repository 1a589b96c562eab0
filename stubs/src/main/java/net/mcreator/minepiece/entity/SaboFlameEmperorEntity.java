// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.SaboFlameEmperorEntity.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class SaboFlameEmperorEntity extends MinepieceGeoMonster {
    public SaboFlameEmperorEntity(EntityType<? extends SaboFlameEmperorEntity> type, Level world) { super(type, world, "sabo_flame_emperor"); }
}
