// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.GunkoEntity.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class GunkoEntity extends MinepieceGeoMonster {
    public GunkoEntity(EntityType<? extends GunkoEntity> type, Level world) { super(type, world, "gunko"); }

    @Override public void setAnimation(String animation) { super.setAnimation(animation); }
    @Override public void setAnimationProcedure(String procedure) { super.setAnimationProcedure(procedure); }
}
