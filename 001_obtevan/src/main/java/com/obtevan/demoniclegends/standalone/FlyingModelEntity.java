/*
 * Airborne variant of BeastModelEntity that swaps in FlyingMoveControl and a FlyingPathNavigation.
 * It replaces the whole goal list rather than extending the parent's. The goals are floating,
 * ModelMeleeGoal with 1.2, water-avoiding wandering flight, looking at players within 24 and idle
 * looking around, and ModelFactions.registerGoals adds the targeting side.
 */
package com.obtevan.demoniclegends.standalone;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.FlyingAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class FlyingModelEntity extends BeastModelEntity implements FlyingAnimal {
    public FlyingModelEntity(EntityType<? extends FlyingModelEntity> type, Level level) {
        super(type, level);
        this.f_21342_ = new FlyingMoveControl(this, 10, false);
        this.m_20242_(true);
    }

    protected PathNavigation m_6037_(Level level) {
        FlyingPathNavigation navigation = new FlyingPathNavigation(this, level);
        navigation.m_26440_(false);
        navigation.m_7008_(true);
        navigation.m_26443_(true);
        return navigation;
    }

    /**
     * super.m_8099_ is not called, so none of the parent's goals are registered here. Lower
     * priority numbers win, which puts FloatGoal first.
     */
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new ModelMeleeGoal(this, 1.2));
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomFlyingGoal(this, 1.0));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 24.0F));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
        ModelFactions.registerGoals(this, this.f_21346_);
    }

    /**
     * True whenever m_20096_ is false.
     */
    public boolean m_29443_() {
        return !this.m_20096_();
    }

    /**
     * Returns false for every distance, multiplier and source, with no side effects.
     */
    public boolean m_142535_(float distance, float damageMultiplier, DamageSource source) {
        return false;
    }
}
