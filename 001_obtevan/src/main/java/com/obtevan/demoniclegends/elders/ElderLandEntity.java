/*
 * Land elder used by both the WORM and the WARCURY entity types. It keeps the current clip name
 * and its start game time in synced data so the client can read them. Ordinary setAnimation calls
 * are refused when protectsClip says so, unless they come through elderAnimation. On the server
 * each tick also runs ElderCombat.passive.
 */
package com.obtevan.demoniclegends.elders;

import com.obtevan.demoniclegends.standalone.CombatProfiles;
import com.obtevan.demoniclegends.standalone.GunkoModelEntity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public final class ElderLandEntity extends GunkoModelEntity implements ElderForm {
    private static final EntityDataAccessor<String> CLIP =
      SynchedEntityData.m_135353_(ElderLandEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Integer> START =
      SynchedEntityData.m_135353_(ElderLandEntity.class, EntityDataSerializers.f_135028_);
    /**
     * True only while elderAnimation is running, which lets its clip past the protectsClip gate.
     */
    private boolean explicitElderClip;

    public ElderLandEntity(EntityType<? extends ElderLandEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(CLIP, "empty");
        f_19804_.m_135372_(START, 0);
    }

    @Override
    public ElderForm.Kind elderKind() {
        // Both registered types use this class, so the kind comes from the registry path:
        // "ju_peter_beast" gives WORM and any other path gives WARCURY.
        return EntityType.m_20613_(m_6095_()).m_135815_().equals("ju_peter_beast")
          ? ElderForm.Kind.WORM
          : ElderForm.Kind.WARCURY;
    }

    @Override
    public double[] getStatusValues() {
        // A clone, so callers can change the array without touching the shared defaults.
        return CombatProfiles.DEFAULT_COMBAT_PARAMS.clone();
    }

    @Override
    public String modelId() {
        return elderModel();
    }

    @Override
    public String getAnimationProcedure() {
        return visibleClip();
    }

    @Override
    public void resetAnimationProcedure() {
    }

    @Override
    public void setAnimation(String animation) {
        if (explicitElderClip || !protectsClip(animation)) {
            super.setAnimation(animation);
            // A null clip is stored as "empty", the same value set as the default.
            f_19804_.m_135381_(CLIP, animation == null ? "empty" : animation);
            // Stores the level's m_46467_ value as an int so the client can time the clip from
            // when it started.
            f_19804_.m_135381_(START, (int) m_9236_().m_46467_());
        }
    }

    @Override
    public void elderAnimation(String animation) {
        explicitElderClip = true;
        // The finally block clears the flag even if setAnimation throws, so later plain calls are
        // still gated.
        try {
            setAnimation(animation);
        } finally {
            explicitElderClip = false;
        }
    }

    @Override
    public String elderClip() {
        return f_19804_.m_135370_(CLIP);
    }

    @Override
    public int elderClipStart() {
        return f_19804_.m_135370_(START);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Matches the check in ElderHooks.suffocation, so "inWall" damage is refused here as well.
        if (getPersistentData().m_128471_("ElderUnderground")
          && source.m_19385_().equals("inWall"))
            return false;
        return super.m_6469_(source, amount);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_9236_().f_46443_)
            ElderCombat.passive(this);
    }

    public AABB m_6921_() {
        // The box is grown by 42 for WORM and by 22 for WARCURY.
        return m_20191_().m_82400_(elderKind() == ElderForm.Kind.WORM ? 42D : 22D);
    }
}
