/*
 * Defines a mob that extends CrocodileCrossGuildEntity, keeping its attributes, goals and
 * animations and adding its own. On spawn setup it clears every equipment slot and records a
 * technique number. On its first server tick it raises max health to DoflamingoProfile.HEALTH
 * once, guarded by a persistent flag. fighter() is reached through DoflamingoFighterMixin in place
 * of the inherited AI procedure. It cycles moves from DoflamingoProfile, keeping the turn and
 * cooldown values in the entity's persistent data, and GeckoLib gets one extra looping controller
 * next to the inherited ones.
 */
package com.obtevan.doflamingomob;

import net.mcreator.minepiece.entity.CrocodileCrossGuildEntity;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.AIMobProcedure;
import net.mcreator.minepiece.procedures.LogicCooldownCombatProcedure;
import net.mcreator.minepiece.procedures.SetStatusProcedure;
import net.mcreator.minepiece.procedures.StartTechniqueEntityProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;

/**
 * Living Doflamingo built on MinePiece's Crocodile cross guild entity.
 */
public class DoflamingoEntity extends CrocodileCrossGuildEntity {
    public DoflamingoEntity(EntityType<DoflamingoEntity> type, Level level) { super(type, level); }

    /**
     * Starts from the parent's attribute builder and overrides only the f_22276_ value with
     * HEALTH; DoflamingoMod builds this during its attribute event.
     */
    public static AttributeSupplier.Builder attributes() {
        return CrocodileCrossGuildEntity.createAttributes().m_22268_(Attributes.f_22276_, DoflamingoProfile.HEALTH);
    }

    /**
     * Calls super first so the inherited goals stay, then adds a FloatGoal at priority 0 to
     * f_21345_.
     */
    @Override protected void m_8099_() { super.m_8099_(); this.f_21345_.m_25352_(0, new FloatGoal(this)); }

    @Override public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType type, SpawnGroupData data, CompoundTag tag) {
        // super runs first, so anything it equips is cleared by the loop below.
        SpawnGroupData result = super.m_6518_(level, difficulty, type, data, tag);
        // Spawn without any equipment.
        for (EquipmentSlot slot : EquipmentSlot.values()) this.m_8061_(slot, ItemStack.f_41583_);
        // The technique number (31) lives in persistent data under DofFighterTechnique19543, so it
        // is saved along with the entity.
        this.getPersistentData().m_128405_("DofFighterTechnique19543", DoflamingoProfile.TECHNIQUE);
        return result;
    }

    @Override public void m_8119_() {
        super.m_8119_();
        // Apply the profile's max health once, keeping the current health ratio.
        if (!this.m_9236_().f_46443_ && !this.getPersistentData().m_128471_("DofProfile2")) {
            AttributeInstance health = this.m_21051_(Attributes.f_22276_);
            if (health != null) {
                float oldMax = this.m_21233_();
                float oldHealth = this.m_21223_();
                // The health is rescaled to keep the same fraction: with old max 100 and health
                // 50, a new max of 400 gives 50 / 100 * 400 = 200. Math.min caps the result at the
                // new max, and the step is skipped when either old value is 0 or less.
                health.m_22100_(DoflamingoProfile.HEALTH);
                if (oldHealth > 0.0F && oldMax > 0.0F) this.m_21153_(Math.min(this.m_21233_(), oldHealth / oldMax * this.m_21233_()));
            }
            // Set even when the attribute is missing, so this step is attempted only once per
            // entity.
            this.getPersistentData().m_128379_("DofProfile2", true);
        }
    }

    /**
     * Called wherever the inherited AI procedure would run, through DoflamingoFighterMixin.
     */
    public void fighter() {
        if (this.m_9236_().f_46443_ || !this.m_6084_() || this.m_21525_()) return;
        // The shared AI and status refresh run before the target checks, so they happen even when
        // there is no target.
        AIMobProcedure.execute(this.m_9236_(), this);
        SetStatusProcedure.execute(this, DoflamingoProfile.STRENGTH, DoflamingoProfile.RESISTANCE, DoflamingoProfile.ARMAMENT, DoflamingoProfile.OBSERVATION);
        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_() || !this.m_6779_(target) || this.m_21023_(MinepieceModMobEffects.STUN.get()) || this.m_21023_(MinepieceModMobEffects.SEA_POWER.get())) return;
        var data = this.getPersistentData();
        long now = this.m_9236_().m_46467_();
        // A move starts only when the stored ready time has passed, skill is 0 and no SKILL effect
        // is active. LogicCooldownCombatProcedure must also allow it, m_20280_ to the target must
        // be at most 144.0 and m_142582_ must see the target.
        if (now < data.m_128454_("DofFighterReady2") || data.m_128459_("skill") != 0.0D || this.m_21023_(MinepieceModMobEffects.SKILL.get()) || !LogicCooldownCombatProcedure.execute(this) || this.m_20280_(target) > 144.0D || !this.m_142582_(target)) return;
        int turn = data.m_128451_("DofFighterTurn2");
        // Turn 4 gives floorMod(4, 3) = 1, which selects move 3156.
        int move = DoflamingoProfile.move(turn);
        StartTechniqueEntityProcedure.execute(this.m_9236_(), this, 1.0D, move, 100.0D);
        // Both values are written only after a move has started. The turn advances, and the next
        // move waits until m_46467_ reaches now + 100.
        data.m_128405_("DofFighterTurn2", turn + 1);
        data.m_128356_("DofFighterReady2", now + 100L);
    }

    @Override public void registerControllers(AnimatableManager.ControllerRegistrar registrar) {
        super.registerControllers(registrar);
        // Adds a looping coat idle animation alongside the inherited controllers.
        registrar.add(new AnimationController<>(this, "dof_feather_idle", 5, animation -> {
            animation.getController().setAnimation(RawAnimation.begin().thenLoop("dof_coat_idle"));
            return PlayState.CONTINUE;
        }));
    }
}
