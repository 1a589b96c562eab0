/*
 * A GunkoEntity variant wired into the animated model interface. It keeps its own AnimationState,
 * exposes the inherited animationprocedure string, and resets that string to "empty".
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.standalone.AnimatedModel;
import com.obtevan.demoniclegends.standalone.AnimationState;
import com.obtevan.demoniclegends.standalone.CombatProfiles;

import net.mcreator.minepiece.entity.GunkoEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public final class SaturnYokaiEntity extends GunkoEntity implements AnimatedModel {
    /**
     * One state per instance; getAnimationState returns the same object on each call.
     */
    private final AnimationState motion = new AnimationState();

    /**
     * The raw cast lets a SaturnYokaiEntity type pass to the parent constructor, whose type
     * parameter does not accept it directly.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public SaturnYokaiEntity(EntityType<? extends SaturnYokaiEntity> type, Level level) {
        super((EntityType) type, level);
    }

    @Override
    public AnimationState getAnimationState() { return motion; }

    @Override
    public String getAnimationProcedure() { return animationprocedure; }

    @Override
    public void resetAnimationProcedure() { animationprocedure = "empty"; }

    /**
     * Returns a copy, so callers that change the array cannot alter the shared CombatProfiles.D.
     */
    @Override
    public double[] getCombatProfiles() { return CombatProfiles.D.clone(); }
}
