/*
 * Wraps GunkoEntity as an AnimatedModel, with one AnimationState per instance and access to the
 * inherited animationprocedure string, which a reset sets to "empty".
 */
package com.obtevan.demoniclegends.standalone;

import net.mcreator.minepiece.entity.GunkoEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class SaturnModelEntity extends GunkoEntity implements AnimatedModel {
    private final AnimationState motion = new AnimationState();
    /**
     * The raw EntityType cast lets the subtype-bounded type reach the GunkoEntity constructor.
     */
    public SaturnModelEntity(EntityType<? extends SaturnModelEntity> type, Level level) { super((EntityType) type, level); }
    @Override public AnimationState getAnimationState() { return this.motion; }
    @Override public String getAnimationProcedure() { return this.animationprocedure; }
    @Override public void resetAnimationProcedure() { this.animationprocedure = "empty"; } }
