/*
 * Saturn Yokai, a Gunko entity that exposes its animation state, its current animation name and
 * fixed dimensions through AnimatedModel.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.standalone.AnimatedModel;
import com.obtevan.demoniclegends.standalone.AnimationState;

import net.mcreator.minepiece.entity.GunkoEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Saturn Yokai, built on MinePiece's Gunko entity. */
public final class SaturnYokaiEntity extends GunkoEntity implements AnimatedModel {
    /**
     * One state object per entity, returned each time so animation progress is kept between calls.
     */
    private final AnimationState motion = new AnimationState();

    public SaturnYokaiEntity(EntityType<? extends SaturnYokaiEntity> type, Level level) {
        // The raw cast lets a subtype's EntityType pass to the Gunko constructor.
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
        // Sets the inherited animation name to "empty", which is then returned by
        // getAnimationProcedure.
        this.animationprocedure = "empty";
    }

    @Override
    public double[] getDimensions() {
        // Builds a fresh four-value array on every call, so callers cannot change the stored
        // values.
        return new double[]{25.0, 3.0, 10.0, 10.0};
    }
}
