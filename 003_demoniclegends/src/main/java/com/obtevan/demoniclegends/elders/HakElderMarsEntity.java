/*
 * Saturn-flying elder variant that reports kind MARS, so ElderSockets places its mouth with the
 * same rig as ElderMarsEntity. Each accepted animation goes to the superclass and is also stored
 * as a synced clip name and start tick. Clips that protectsClip accepts get through only via
 * elderAnimation.
 */
package com.obtevan.demoniclegends.elders;

import com.obtevan.demoniclegends.standalone.CombatProfiles;
import com.obtevan.demoniclegends.standalone.SaturnFlyingModelEntity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public final class HakElderMarsEntity extends SaturnFlyingModelEntity implements ElderForm {
    private static final EntityDataAccessor<String> CLIP = SynchedEntityData.m_135353_(HakElderMarsEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Integer> START = SynchedEntityData.m_135353_(HakElderMarsEntity.class, EntityDataSerializers.f_135028_);
    private boolean explicitElderClip;
    public HakElderMarsEntity(EntityType<? extends HakElderMarsEntity> type, Level level) {
        super(type, level);
    }
    /**
     * Begins on the "empty" clip at tick 0.
     */
    @Override protected void m_8097_() { super.m_8097_(); f_19804_.m_135372_(CLIP, "empty"); f_19804_.m_135372_(START, 0); }
    @Override public void onElderTick() {}
    @Override public Kind elderKind() { return Kind.MARS; }
    @Override public double[] getCombatProfile() { return CombatProfiles.D.clone(); }
    @Override public String getModel() { return elderModel(); }
    @Override public String getVisibleClip() { return visibleClip(); }
    @Override public void setAnimation(String anim) {
        if (!explicitElderClip && protectsClip(anim)) return;
        super.setAnimation(anim);
        f_19804_.m_135381_(CLIP, anim);
        // The start tick is the game time cast to int, which ElderSockets subtracts from the
        // current tick to get clip progress.
        f_19804_.m_135381_(START, (int) m_9236_().m_46467_());
    }
    /**
     * The guard is lifted for this one call only and restored in finally, even on an exception.
     */
    @Override public void elderAnimation(String anim) { explicitElderClip = true; try { setAnimation(anim); } finally { explicitElderClip = false; } }
    @Override public String elderClip() { return f_19804_.m_135370_(CLIP); }
    @Override public int elderClipStart() { return f_19804_.m_135370_(START); }
    /**
     * The culling box is the hitbox grown 24 blocks per side.
     */
    @Override public AABB m_6921_() { return m_20191_().m_82400_(24D); }
}
