// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.EnelEntity (a plain shell; members are added from the project's callers).
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.monster.Monster;
import software.bernie.geckolib.animatable.GeoEntity;

public class EnelEntity extends net.minecraft.world.entity.monster.Monster implements software.bernie.geckolib.animatable.GeoEntity {
}
