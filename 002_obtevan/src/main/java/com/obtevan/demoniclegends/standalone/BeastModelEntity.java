/*
 * Base for monsters that share one goal set, one ally rule and a per-tick status refresh. The
 * constructor sets fixed starting values. The goal method adds float, melee, stroll and look goals
 * and then hands f_21346_ to ModelFactions.a. The attack and ally checks both exempt the one
 * entity whose id string is stored under OWNER_UUID_KEY in persistent data. On each server tick,
 * the entity type's combat parameters from CombatProfiles are pushed through SetStatusProcedure.
 */
package com.obtevan.demoniclegends.standalone;

import net.mcreator.minepiece.procedures.SetStatusProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Base for model-driven monsters that keep their own AnimationState.
 */
public class BeastModelEntity extends Monster implements AnimatedModel {
    public static final String OWNER_UUID_KEY = "OWNER_UUID";

    private final AnimationState animationState = new AnimationState();

    public BeastModelEntity(EntityType<? extends BeastModelEntity> type, Level world) {
        super(type, world);
        this.f_21364_ = 50;
        this.m_21530_();
        // The value is m_20205_ times 0.35, clamped to [1, 3]. For example, 4.0 gives 1.4 and 10.0
        // gives 3.0.
        this.m_274367_(Math.max(1.0f, Math.min(3.0f, this.m_20205_() * 0.35f)));
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new ModelMeleeGoal(this, 1.2));
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 16.0f));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
        ModelFactions.a(this, this.f_21346_);
    }

    // The entity whose UUID is stored under OWNER_UUID_KEY is treated as an ally.
    @Override
    public boolean m_6779_(LivingEntity target) {
        if (this.isOwner(target)) return false;
        return super.m_6779_(target);
    }

    @Override
    public boolean m_7307_(Entity entity) {
        if (this.isOwner(entity)) return true;
        return super.m_7307_(entity);
    }

    private boolean isOwner(Entity e) {
        // An empty stored id means there is no owner, so no entity is exempted. Otherwise the id
        // is compared with the entity's m_20149_ string.
        String ownerId = this.getPersistentData().m_128461_(OWNER_UUID_KEY);
        return !ownerId.isEmpty() && e != null && ownerId.equals(e.m_20149_());
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        double[] combat = CombatProfiles.getCombatParams(this.m_6095_());
        // The call is skipped when the level's m_5776_ is true. getCombatParams as shown always
        // returns an array.
        if (combat != null && !this.m_9236_().m_5776_()) {
            SetStatusProcedure.execute(this, combat[0], combat[1], combat[2], combat[3]);
        }
    }

    @Override
    public AnimationState getAnimationState() {
        return this.animationState;
    }
}
