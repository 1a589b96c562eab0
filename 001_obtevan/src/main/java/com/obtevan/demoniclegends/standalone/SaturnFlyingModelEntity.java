/*
 * Flying variant of the Saturn model entity. The constructor replaces f_21342_ with a
 * FlyingMoveControl and f_21344_ with a configured FlyingPathNavigation. Goal setup adds faction
 * goals and a water-avoiding random flying goal. The override taking two floats and a DamageSource
 * returns false unconditionally.
 */
package com.obtevan.demoniclegends.standalone;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.animal.FlyingAnimal;
import net.minecraft.world.level.Level;

public class SaturnFlyingModelEntity extends SaturnModelEntity implements FlyingAnimal {
    public SaturnFlyingModelEntity(EntityType<? extends SaturnFlyingModelEntity> t, Level w) {
        super(t, w); this.f_21342_ = new FlyingMoveControl(this, 10, true);
        // The navigation is configured in full before it is assigned to f_21344_, so the entity
        // never holds a half-configured navigator.
        FlyingPathNavigation n = new FlyingPathNavigation(this, w); n.m_26440_(false); n.m_7008_(true);
        n.m_26443_(true); this.f_21344_ = n; this.m_20242_(true); }
    /**
     * super runs first, then ModelFactions gets the f_21346_ selector, and the wander goal is
     * added to f_21345_ at priority 5.
     */
    @Override protected void m_8099_() { super.m_8099_(); ModelFactions.registerGoals(this, this.f_21346_); this.f_21345_.m_25352_(5,
            new WaterAvoidingRandomFlyingGoal(this, 1.0D)); }
    @Override public boolean m_29443_() { return !this.m_20096_(); }
    @Override public boolean m_142535_(float f, float m, DamageSource s) { return false; } }
