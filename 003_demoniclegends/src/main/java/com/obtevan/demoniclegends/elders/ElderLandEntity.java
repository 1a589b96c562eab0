/*
 * Ground elder body that copies each accepted animation into two synced values: the clip name and
 * the game tick it began. ElderSockets reads these to replay the same clip. A plain setAnimation
 * call is dropped when protectsClip accepts the clip, and elderAnimation lifts that guard for one
 * call. The registry path chooses WORM or WARCURY, and the kind then sets the culling reach. Each
 * server tick also hands the body to ElderCombat.passive.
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
    private static final EntityDataAccessor<String> CLIP = SynchedEntityData.m_135353_(ElderLandEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Integer> START = SynchedEntityData.m_135353_(ElderLandEntity.class, EntityDataSerializers.f_135028_);
    private boolean explicitElderClip;
    public ElderLandEntity(EntityType<? extends ElderLandEntity> type, Level level) {
        super(type, level);
    }
    /**
     * Starts on the "empty" clip at tick 0, so socket lookups have a clip before any animation is
     * chosen.
     */
    @Override protected void m_8097_() { super.m_8097_(); f_19804_.m_135372_(CLIP, "empty"); f_19804_.m_135372_(START, 0); }
    @Override public void onElderTick() {}
    /**
     * Only the registry path "ju_peter_beast" gives WORM, and any other type built on this class
     * counts as WARCURY.
     */
    @Override public Kind elderKind() { return EntityType.m_20613_(m_6095_()).m_135815_().equals("ju_peter_beast") ? Kind.WORM : Kind.WARCURY; }
    @Override public double[] getCombatProfile() { return CombatProfiles.D.clone(); }
    @Override public String getModel() { return elderModel(); }
    @Override public String getVisibleClip() { return visibleClip(); }
    @Override public void setAnimation(String anim) {
        if (!explicitElderClip && protectsClip(anim)) return;
        super.setAnimation(anim);
        // A null request is stored as "empty", so the synced string never holds null.
        f_19804_.m_135381_(CLIP, anim == null ? "empty" : anim);
        f_19804_.m_135381_(START, (int) m_9236_().m_46467_());
    }
    /**
     * The flag is cleared in finally, so a throwing setAnimation cannot leave the guard switched
     * off.
     */
    @Override public void elderAnimation(String anim) { explicitElderClip = true; try { setAnimation(anim); } finally { explicitElderClip = false; } }
    @Override public String elderClip() { return f_19804_.m_135370_(CLIP); }
    @Override public int elderClipStart() { return f_19804_.m_135370_(START); }
    /**
     * While the persistent ElderUnderground flag is set, suffocation-in-block damage ("inWall") is
     * refused.
     */
    @Override public boolean m_6469_(DamageSource cause, float amount) { return (getPersistentData().m_128471_("ElderUnderground") && cause.m_19385_().equals("inWall")) ? false : super.m_6469_(cause, amount); }
    @Override public void m_8119_() {
        super.m_8119_();
        // ElderCombat.passive runs only on the server, after the superclass tick.
        if (!m_9236_().f_46443_) ElderCombat.passive(this);
    }
    /**
     * The culling box is the hitbox grown 42 blocks per side for the worm and 22 for other kinds.
     */
    @Override public AABB m_6921_() { return m_20191_().m_82400_(elderKind() == Kind.WORM ? 42D : 22D); }
}
