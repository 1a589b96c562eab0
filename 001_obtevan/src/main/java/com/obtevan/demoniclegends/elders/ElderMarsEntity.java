/*
 * Flying MARS elder, with the same synced clip name and start game time as the land elder and the
 * same gate that lets only explicit elder clips past protectsClip. Its AI step on the server runs
 * AIActiveProcedure on every call, and every tenth tick it triggers SkillEngine when it has a
 * target and LogicStartProcedure agrees.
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
    private static final EntityDataAccessor<String> CLIP =
      SynchedEntityData.m_135353_(ElderMarsEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Integer> START =
      SynchedEntityData.m_135353_(ElderMarsEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Set only for the length of an elderAnimation call, so that clip skips the protectsClip gate.
     */
    private boolean explicitElderClip;

    public ElderMarsEntity(EntityType<? extends ElderMarsEntity> type, Level level) {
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
        return ElderForm.Kind.MARS;
    }

    @Override
    public double[] getStatusValues() {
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

    /**
     * Unlike the land elder this does not call super and stores the name as given, so a null clip
     * is not turned into "empty".
     */
    public void setAnimation(String animation) {
        if (explicitElderClip || !protectsClip(animation)) {
            f_19804_.m_135381_(CLIP, animation);
            f_19804_.m_135381_(START, (int) m_9236_().m_46467_());
        }
    }

    @Override
    public void elderAnimation(String animation) {
        explicitElderClip = true;
        try {
            // The try/finally clears the flag even if setAnimation throws.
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
    public void m_8107_() {
        super.m_8107_();
        // Runs only on the server, while m_6084_ is true and m_21525_ is false.
        if (!m_9236_().f_46443_ && m_6084_() && !m_21525_()) {
            AIActiveProcedure.execute(m_9236_(), this);
            // Skills are checked only when f_19797_ is a multiple of 10: at 30 the check runs, at
            // 31 it does not.
            if (m_5448_() != null && f_19797_ % 10 == 0 && LogicStartProcedure.execute(this))
                SkillEngine.trigger(this);
        }
    }

    public AABB m_6921_() {
        // The box is grown by 24 on every side.
        return m_20191_().m_82400_(24D);
    }
}
