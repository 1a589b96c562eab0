/*
 * Adds to LegendEntity a Cerberus that stores its current animation clip and the game time it
 * started in synced entity data. The combat timing methods derive elapsed time and activity from
 * these two values. Each server tick, nativeTick also runs equipment setup, MinePiece boss buffs
 * and an external AI procedure. Its melee hook starts a skill instead of dealing a direct hit.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.standalone.AnimatedModel;
import com.obtevan.demoniclegends.standalone.AnimationState;
import com.obtevan.demoniclegends.standalone.SkillEngine;

import net.mcreator.minepiece.procedures.AIGunkoProcedure;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/**
 * The Void Cerberus legend, with its own synced animation clip and start tick.
 */
public final class VoidCerberus extends LegendEntity implements AnimatedModel {
    private static final EntityDataAccessor<String> NATIVE_CLIP =
        SynchedEntityData.m_135353_(VoidCerberus.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Integer> NATIVE_START =
        SynchedEntityData.m_135353_(VoidCerberus.class, EntityDataSerializers.f_135028_);
    private final AnimationState nativeAnimation = new AnimationState();

    public VoidCerberus(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level, Profile.CERBERUS);
    }

    /**
     * Only the Cerberus profile gets this subclass; other profiles get a plain LegendEntity.
     */
    public static LegendEntity create(EntityType<? extends PathfinderMob> type, Level level, Profile profile) {
        return profile == Profile.CERBERUS
            ? new VoidCerberus(type, level) : new LegendEntity(type, level, profile);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // An empty clip name means no clip is playing.
        f_19804_.m_135372_(NATIVE_CLIP, "");
        f_19804_.m_135372_(NATIVE_START, 0);
    }

    @Override
    public AnimationState getAnimationState() {
        return nativeAnimation;
    }

    @Override
    public double[] getModelBounds() {
        return new double[] {19, 3, 7, 7};
    }

    @Override
    public void setAnimation(String name) {
        if (m_9236_().f_46443_) return;
        // Null, "empty" and "cancel" all become the empty clip, which combatAnimating treats as
        // idle; only the server writes.
        if (name == null || name.equals("empty") || name.equals("cancel")) name = "";
        f_19804_.m_135381_(NATIVE_CLIP, name);
        // The start time is the game time cast to int, matching the cast in combatTime.
        f_19804_.m_135381_(NATIVE_START, (int) m_9236_().m_46467_());
    }

    @Override
    public void triggerAnim(String controller, String animation) {
        setAnimation(animation);
    }

    @Override
    public String combatClip() {
        return f_19804_.m_135370_(NATIVE_CLIP);
    }

    @Override
    public float combatTime(float partialTicks) {
        // With a start of 1000, game time 1018 and partial tick 0.5, this gives 18.5 / 20 = 0.925
        // seconds.
        return ((int) m_9236_().m_46467_() - f_19804_.m_135370_(NATIVE_START) + partialTicks) / 20F;
    }

    @Override
    public boolean combatAnimating() {
        // Native clips use fixed durations; any other clip asks MinePiece.
        float duration = switch (combatClip()) {
            case "vc_mouth_blades" -> 0.9F;
            case "vc_scramble" -> 1.7F;
            case "vc_neck_flames" -> 0.9F;
            default -> MinePieceBridge.duration(combatClip());
        };
        // An empty clip is never animating; vc_mouth_blades at 0.925 seconds is past 0.9, so it
        // returns false.
        return !combatClip().isEmpty() && combatTime(0F) < duration;
    }

    public void nativeTick() {
        // Runs only on the server, for a live entity with AI enabled.
        if (m_9236_().f_46443_ || !m_6084_() || m_21525_()) return;
        initializeEquipment();
        MinePieceBridge.applyBossBuffs(this);
        AIGunkoProcedure.execute(m_9236_(), this);
    }

    @Override
    public boolean m_7327_(Entity target) {
        // No hit is dealt here. On a valid living non-ally target while idle, the entity takes it
        // as its target and returns whatever SkillEngine.useSkill returns.
        if (m_9236_().f_46443_ || !m_6084_() || action() != 0 || MinePieceBridge.busy(this)) return false;
        if (!(target instanceof LivingEntity victim) || !victim.m_6084_() || LegendDamage.ally(this, victim))
            return false;
        m_6710_(victim);
        return SkillEngine.useSkill(this);
    }
}
