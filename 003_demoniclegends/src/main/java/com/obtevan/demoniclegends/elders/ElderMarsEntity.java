/*
 * Flying elder of kind MARS that stores each accepted animation as a synced clip name and start
 * tick for ElderSockets. It drives its own skill casting from the server-side AI step.
 * setAnimation ignores clips that protectsClip accepts, unless the request comes through
 * elderAnimation, which lifts the guard for exactly one call.
 */
package com.obtevan.demoniclegends.elders;

import com.obtevan.demoniclegends.standalone.CombatProfiles;
import com.obtevan.demoniclegends.standalone.FlyingModelEntity;
import com.obtevan.demoniclegends.standalone.SkillEngine;

import net.mcreator.minepiece.procedures.AIActiveProcedure;
import net.mcreator.minepiece.procedures.LogicStartProcedure;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public final class ElderMarsEntity extends FlyingModelEntity implements ElderForm {
    private static final EntityDataAccessor<String> CLIP = SynchedEntityData.m_135353_(ElderMarsEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Integer> START = SynchedEntityData.m_135353_(ElderMarsEntity.class, EntityDataSerializers.f_135028_);
    private boolean explicitElderClip;
    public ElderMarsEntity(EntityType<? extends ElderMarsEntity> type, Level level) {
        super(type, level);
    }
    /**
     * Begins on the "empty" clip at tick 0, so socket lookups have a clip before any animation is
     * chosen.
     */
    @Override protected void m_8097_() { super.m_8097_(); f_19804_.m_135372_(CLIP, "empty"); f_19804_.m_135372_(START, 0); }
    @Override public void onElderTick() {}
    @Override public Kind elderKind() { return Kind.MARS; }
    @Override public double[] getCombatProfile() { return CombatProfiles.D.clone(); }
    @Override public String getModel() { return elderModel(); }
    @Override public String getVisibleClip() { return visibleClip(); }
    public void setAnimation(String anim) {
        if (!explicitElderClip && protectsClip(anim)) return;
        f_19804_.m_135381_(CLIP, anim);
        f_19804_.m_135381_(START, (int) m_9236_().m_46467_());
    }
    /**
     * finally restores the guard even if setAnimation throws.
     */
    @Override public void elderAnimation(String anim) { explicitElderClip = true; try { setAnimation(anim); } finally { explicitElderClip = false; } }
    @Override public String elderClip() { return f_19804_.m_135370_(CLIP); }
    @Override public int elderClipStart() { return f_19804_.m_135370_(START); }
    @Override public void m_8107_() {
        super.m_8107_();
        // Runs only on the server, while the entity is alive and has AI enabled.
        if (!m_9236_().f_46443_ && m_6084_() && !m_21525_()) {
            AIActiveProcedure.execute(m_9236_(), this);
            // A cast is tried at most once every 10 ticks. It needs a target, a tick count that is
            // a multiple of 10, and LogicStartProcedure returning true. Short-circuiting means the
            // procedure is not called when the first two checks fail.
            if (m_5448_() != null && f_19797_ % 10 == 0 && LogicStartProcedure.execute(this)) SkillEngine.castSkill(this);
        }
    }
    /**
     * The culling box is the hitbox grown 24 blocks on each side.
     */
    @Override public AABB m_6921_() { return m_20191_().m_82400_(24D); }
}
