/*
 * Lets a GunkoEntity subclass drive the animated renderer: it owns its own AnimationState and
 * exposes the inherited animationprocedure field, and resetting stores "empty", which the renderer
 * reads as no action.
 */
package com.obtevan.demoniclegends.standalone;

import net.mcreator.minepiece.entity.GunkoEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class SaturnModelEntity extends GunkoEntity implements AnimatedModel {
    private final AnimationState motion = new AnimationState();

    public SaturnModelEntity(EntityType<? extends SaturnModelEntity> type, Level level) {
        super((EntityType) type, level);
    }

    @Override
    public AnimationState getAnimationState() {
        return this.motion;
    }

    @Override
    public String getAnimationProcedure() {
        return this.animationprocedure;
    }

    @Override
    public void resetAnimationProcedure() {
        this.animationprocedure = "empty";
    }
}
