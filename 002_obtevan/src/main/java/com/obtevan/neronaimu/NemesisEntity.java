/*
 * Drives one summoned blade on a fixed tick schedule, run only on the server: it rises from its
 * caster's spot to hover over a locked victim, plunges down through it, holds, then slides back.
 * begin must run first; it locks caster and victim, sizes the blade and records the caster's home
 * position and gravity flag. Each tick rechecks the lock, finds caster and victim by synced id,
 * cached reference or stored UUID, and moves the blade by eased interpolation. The tip crossing
 * the victim's head triggers one strike. Shutdown goes through cancel, which restores a living
 * caster and discards the blade.
 */
package com.obtevan.neronaimu;

import com.obtevan.demoniclegends.FormSupport;
import com.obtevan.demoniclegends.upgrade.ImuCycle;
import com.obtevan.demoniclegends.upgrade.ImuImpacts;
import com.obtevan.demoniclegends.upgrade.NemesisSequence;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class NemesisEntity extends Entity {
    /**
     * Phase ends in ticks: the blade forms over 0–16, rises until 42, plunges 42–62, holds 62–72,
     * and returns and fades 72–96.
     */
    public static final int FORM_TICKS = 16, ASCEND_END = 42, PLUNGE_END = 62, HOLD_END = 72, RETURN_END = 96;
    public static final float MODEL_LENGTH = 8.0F, BASE_DAMAGE = 100.0F;
    /**
     * Synced so the client renderer can read caster, target, scale, age and yaw; ids default to -1
     * until begin sets them.
     */
    private static final EntityDataAccessor<Integer> CASTER = SynchedEntityData.m_135353_(NemesisEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> TARGET = SynchedEntityData.m_135353_(NemesisEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> SIZE = SynchedEntityData.m_135353_(NemesisEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> AGE = SynchedEntityData.m_135353_(NemesisEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> FACING = SynchedEntityData.m_135353_(NemesisEntity.class, EntityDataSerializers.f_135029_);
    /**
     * home is where the caster stood at begin; peak and embedded are recomputed each tick of their
     * phase and reused as the start of the next one.
     */
    private UUID ownerId, targetId; private Vec3 home = Vec3.f_82478_, peak = Vec3.f_82478_, embedded = Vec3.f_82478_;
    private LivingEntity targetReference;
    /**
     * oldNoGravity holds the caster's gravity flag from before begin, so cancel can put it back.
     */
    private ImuEntity owner; private float damage = BASE_DAMAGE; private boolean struck, returning, oldNoGravity;
    public NemesisEntity(EntityType<? extends NemesisEntity> type, Level level) { super(type, level); m_20242_(true); }
    @Override protected void m_8097_() { f_19804_.m_135372_(CASTER, -1); f_19804_.m_135372_(TARGET, -1); f_19804_.m_135372_(SIZE, 1.0F); f_19804_.m_135372_(AGE, 0); f_19804_.m_135372_(FACING, 0.0F); }
    public void setOwner(ImuEntity imu) { owner = imu; ownerId = imu.m_20148_(); f_19804_.m_135381_(CASTER, imu.m_19879_()); }
    /**
     * Prefers the cached owner only if it shares this level, then the synced network id, and on
     * the server falls back to the stored UUID.
     */
    public ImuEntity caster() { if (owner != null && owner.m_9236_() == m_9236_()) return owner; Entity e = FormSupport.resolveId(m_9236_(), f_19804_.m_135370_(CASTER)); if (e == null && ownerId != null && m_9236_() instanceof ServerLevel server) e = FormSupport.resolve(server, ownerId); return e instanceof ImuEntity imu ? imu : null; }
    /**
     * The synced id wins; the cached reference is only a fallback and must pass
     * validTargetReference.
     */
    public LivingEntity lockedTarget() { Entity e = FormSupport.resolveId(m_9236_(), f_19804_.m_135370_(TARGET)); return e instanceof LivingEntity living ? living : (validTargetReference() ? targetReference : null); }
    /**
     * Before the strike the cached target must still be alive and present; it must always be in
     * this level and carry the locked UUID.
     */
    private boolean validTargetReference() { return targetReference != null && (struck || (targetReference.m_6084_() && !targetReference.m_213877_())) && targetReference.m_9236_() == m_9236_() && targetReference.m_20148_().equals(targetId); }
    public float facingYaw() { return f_19804_.m_135370_(FACING); } public float bladeScale() { return f_19804_.m_135370_(SIZE); } public float bladeLength() { return MODEL_LENGTH * bladeScale(); }
    public int age() { return f_19804_.m_135370_(AGE); } public boolean hasStruck() { return struck; } public float formation(float partial) { return Mth.m_14036_((age() + partial) / (float)FORM_TICKS, 0, 1); }
    /**
     * Until the hold ends this matches formation; after it the blade fades over 24 ticks, e.g. at
     * age 84 opacity is 1 - 12/24 = 0.5, and it reaches 0 at 96.
     */
    public float opacity(float partial) { return age() <= HOLD_END ? formation(partial) : Math.max(0, 1 - (age() + partial - HOLD_END) / 24.0F); }
    /**
     * The blade hangs downward from the entity position, so the tip is one blade length below it.
     */
    public Vec3 tipPosition() { return m_20182_().m_82520_(0, -bladeLength(), 0); }
    /**
     * Yaw example: a victim 5 blocks further along +z than the caster gives atan2(0, 5) = 0°, and
     * one 5 blocks along +x gives -90°. Size clamps the caster's height times 1.45 into 36..160
     * and divides by the model length, so a 40-high caster gets 58 / 8 = 7.25 and a 10-high one is
     * raised to 36 / 4.5. The caster is frozen in the air here until cancel restores it.
     */
    public void begin(ImuEntity imu, LivingEntity victim, float amount) { setOwner(imu); f_19804_.m_135381_(CASTER, imu.m_19879_()); f_19804_.m_135381_(TARGET, victim.m_19879_()); targetId = victim.m_20148_(); targetReference = victim; damage = amount; float yaw = (float)Math.toDegrees(Math.atan2(imu.m_20185_() - victim.m_20185_(), victim.m_20189_() - imu.m_20189_())); f_19804_.m_135381_(FACING, yaw); imu.m_146922_(yaw); imu.f_20883_ = yaw; f_19804_.m_135381_(SIZE, Mth.m_14036_(imu.m_20206_() * 1.45F, 36, 160) / MODEL_LENGTH); home = imu.m_20182_(); oldNoGravity = imu.m_20068_(); imu.m_20242_(true); imu.m_21573_().m_26573_(); imu.m_20256_(Vec3.f_82478_); m_146884_(home); }
    /**
     * Both the next position and the victim's position must pass the server level's check for
     * their block; failing either cancels the whole cast and returns false so tick stops.
     */
    private boolean travelTo(Vec3 next, Vec3 target) { if (!(m_9236_() instanceof ServerLevel server) || !server.m_143340_(BlockPos.m_274446_(next)) || !server.m_143340_(BlockPos.m_274446_(target))) { cancel(); return false; } m_146884_(next); return true; }
    /**
     * Smoothstep: input clamped to 0..1, so ease(0.5) = 0.5 and values outside the range stay at
     * the ends.
     */
    private static double ease(double x) { x = Mth.m_14008_(x, 0, 1); return x * x * (3 - 2 * x); }
    /**
     * Cancels on a missing or dead caster, a missing victim, a victim that dies before the strike,
     * a victim that is the caster or passes the caster's relation check, more than 100 ticks, or a
     * victim over 384 blocks from home. The stored reason is only written when a caster exists.
     */
    @Override public void m_8119_() { super.m_8119_(); if (m_9236_().f_46443_) return; ImuEntity imu = caster(); Entity found = targetId == null ? null : FormSupport.resolve((ServerLevel)m_9236_(), targetId); if (found instanceof LivingEntity living) targetReference = living; LivingEntity victim = validTargetReference() ? targetReference : null; if (imu == null || !imu.m_6084_() || victim == null || (!victim.m_6084_() && !struck) || victim == imu || imu.m_7307_(victim) || f_19797_ > 100) { if (imu != null) imu.getPersistentData().m_128359_("ImuNemesisCancelReason", victim == null ? "target_removed" : (!imu.m_6084_() ? "caster_dead" : "invalid_lock")); cancel(); return; } f_19804_.m_135381_(CASTER, imu.m_19879_()); f_19804_.m_135381_(TARGET, victim.m_19879_()); f_19804_.m_135381_(AGE, f_19797_); m_20256_(Vec3.f_82478_); if (home.m_82557_(victim.m_20182_()) > 384 * 384) { cancel(); return; } imu.m_146922_(facingYaw()); imu.f_20883_ = facingYaw(); imu.m_5616_(facingYaw());
        // peak keeps the tip at least 8 blocks above the victim's head. Before tick 16 the eased
        // value clamps to 0, so the blade stays at home while forming; at tick 29 it is halfway.
        if (f_19797_ <= ASCEND_END) { peak = new Vec3(victim.m_20185_(), victim.m_20186_() + victim.m_20206_() + bladeLength() + Math.max(8, imu.m_20206_() * 0.2), victim.m_20189_()); double u = ease((f_19797_ - 16) / 26.0); if (!travelTo(home.m_165921_(peak, u), victim.m_20182_())) return; }
        else if (f_19797_ <= PLUNGE_END) { embedded = new Vec3(victim.m_20185_(), victim.m_20186_() + victim.m_20206_() * 0.3 + bladeLength(), victim.m_20189_()); double u = ease((f_19797_ - 42) / 20.0); Vec3 p = peak.m_165921_(embedded, u); if (!travelTo(new Vec3(victim.m_20185_(), p.f_82480_, victim.m_20189_()), victim.m_20182_())) return; if (!struck && tipPosition().f_82480_ <= victim.m_20186_() + victim.m_20206_()) strike(victim); }
        else if (f_19797_ <= HOLD_END) { if (!travelTo(embedded, victim.m_20182_())) return; }
        else { double u = ease((f_19797_ - HOLD_END) / 24.0); if (!travelTo(embedded.m_165921_(home, u), victim.m_20182_())) return; if (f_19797_ >= RETURN_END) { cancel(); return; } }
        // Keeps the caster from accumulating fall distance while frozen, and every third tick
        // emits particles down to the currently formed part of the blade.
        imu.f_19789_ = 0; imu.m_20256_(Vec3.f_82478_); if (m_9236_() instanceof ServerLevel s && f_19797_ % 3 == 0) s.m_8767_(ParticleTypes.f_123765_, m_20185_(), m_20186_() - bladeLength() * formation(0), m_20189_(), 6, bladeScale() * .2, 2, bladeScale() * .2, .04); }
    /**
     * struck is set before any damage so a second call does nothing, and it also relaxes the alive
     * check in validTargetReference.
     */
    private void strike(LivingEntity victim) { if (struck) return; struck = true; float before = victim.m_21223_();
        // The hit deals 75% of the stored damage, 75 with the base of 100.
        boolean hurt = victim.m_6469_(DemonicDamage.source(m_9236_(), this, caster()), damage * 0.75F);
        // Stabs counts every strike, hits only when the damage call returned true, and last damage
        // is the victim's health lost across the call.
        if (caster() != null) { CompoundTag data = caster().getPersistentData(); data.m_128405_("ImuNemesisStabs", data.m_128451_("ImuNemesisStabs") + 1); if (hurt) data.m_128405_("ImuNemesisHits", data.m_128451_("ImuNemesisHits") + 1); data.m_128350_("ImuNemesisLastDamage", before - victim.m_21223_()); data.m_128379_("ImuNemesisFromAbove", m_20186_() > victim.m_20186_() + victim.m_20206_()); }
        Vec3 impact=new Vec3(victim.m_20185_(),victim.m_20186_()+victim.m_20206_()*.5,victim.m_20189_());
        // Two terrain blasts follow the hit: strength 10 at mid-body and 8 one block above the
        // victim's feet.
        ImuImpacts.terrainTnt((ServerLevel)m_9236_(),this,DemonicDamage.source(m_9236_(),this,caster()),impact.f_82479_,impact.f_82480_,impact.f_82481_,10.0F); ImuImpacts.terrainTnt((ServerLevel)m_9236_(),this,DemonicDamage.source(m_9236_(),this,caster()),victim.m_20185_(),victim.m_20186_()+1,victim.m_20189_(),8.0F); }
    /**
     * returning makes the first call do the restore; any later call, including the removal this
     * call causes, only reports to NemesisSequence. The caster goes back to home only if that
     * block passes the level's check.
     */
    public void cancel() { ImuCycle.returnPlayer(this); if (returning) { NemesisSequence.returned(this); return; } returning = true; ImuEntity imu = caster(); if (imu != null) { imu.protectLanding(); if (imu.m_20202_() == this) imu.m_8127_(); if (imu.m_6084_()) { if (m_9236_().m_46805_(BlockPos.m_274446_(home))) imu.m_146884_(home); imu.m_20242_(oldNoGravity); imu.protectLanding(); imu.m_20256_(Vec3.f_82478_); } } m_146870_(); NemesisSequence.returned(this); }
    /**
     * On the server, removal not started by cancel is recorded as an external reason and rerouted
     * through cancel, which restores the caster before discarding the blade.
     */
    @Override public void m_142687_(RemovalReason reason) { if (!m_9236_().f_46443_ && !returning) { if (caster() != null) caster().getPersistentData().m_128359_("ImuNemesisCancelReason", "external_" + reason.name()); cancel(); return; } super.m_142687_(reason); }
    @Override protected boolean m_7310_(Entity entity) { return ImuCycle.passenger(this, entity);} @Override public double m_6048_() { return bladeScale() * .13; }
    /**
     * Seats the rider 0.7 times the caster's model scale along the rotated axis, at the rider
     * height of 0.13 blade scales above the entity.
     */
    @Override public void m_19956_(Entity passenger, Entity.MoveFunction move) { if (m_20363_(passenger)) { ImuEntity imu = caster(); Vec3 back = imu == null ? Vec3.f_82478_ : new Vec3(0, 0, .7 * imu.modelScale()).m_82524_((float)Math.toRadians(180 - facingYaw())); move.m_20372_(passenger, m_20185_() + back.f_82479_, m_20186_() + m_6048_(), m_20189_() + back.f_82481_); } }
    /**
     * The render box spans from the tip up to 3.5 scales above, and the render distance is 512
     * blocks times the entity's distance scale, compared squared.
     */
    @Override public AABB m_6921_() { return new AABB(m_20185_() - bladeScale() * 2, m_20186_() - bladeLength(), m_20189_() - bladeScale(), m_20185_() + bladeScale() * 2, m_20186_() + bladeScale() * 3.5, m_20189_() + bladeScale()); } @Override public boolean m_6783_(double distance) { double r = 64 * 8 * m_20150_(); return distance < r * r; } @Override public boolean m_6087_() { return false; } @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
    /**
     * Saves only what cancel needs to restore the caster: identities, home and the gravity flag.
     */
    @Override protected void m_7380_(CompoundTag tag) { if (ownerId != null) tag.m_128362_("ImuOwner", ownerId); if (targetId != null) tag.m_128362_("LockedTarget", targetId); tag.m_128347_("HomeX", home.f_82479_); tag.m_128347_("HomeY", home.f_82480_); tag.m_128347_("HomeZ", home.f_82481_); tag.m_128379_("OwnerNoGravity", oldNoGravity); }
    // A reloaded blade is past its lifetime, so the next tick cancels it and restores the caster.
    @Override protected void m_7378_(CompoundTag tag) { ownerId = tag.m_128403_("ImuOwner") ? tag.m_128342_("ImuOwner") : null; targetId = tag.m_128403_("LockedTarget") ? tag.m_128342_("LockedTarget") : null; home = new Vec3(tag.m_128459_("HomeX"), tag.m_128459_("HomeY"), tag.m_128459_("HomeZ")); oldNoGravity = tag.m_128471_("OwnerNoGravity"); f_19797_ = 101; }
}
