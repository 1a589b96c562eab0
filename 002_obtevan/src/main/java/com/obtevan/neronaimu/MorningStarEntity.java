/*
 * Drives a morning star that first rides the caster's rig while it winds up and is then thrown at
 * the caster's target, where it explodes once. It is a plain entity rather than a projectile, so
 * the thrown phase finds walls, living entities and multipart pieces by sweeping a segment itself
 * each tick. The caster is found again on every call, through a cached reference, a synced network
 * id or a saved UUID. begin must run before the first tick, because without a resolvable caster
 * the tick removes the entity.
 */
package com.obtevan.neronaimu;

import com.obtevan.demoniclegends.FormSupport;
import com.obtevan.demoniclegends.LegendDamage;
import com.obtevan.demoniclegends.performance.CosmeticParticles;
import com.obtevan.demoniclegends.performance.PartQuery;
import com.obtevan.demoniclegends.performance.ProjectileBounds;
import com.obtevan.demoniclegends.upgrade.ImuImpacts;
import com.obtevan.demoniclegends.upgrade.MorningStarAim;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.network.NetworkHooks;

public final class MorningStarEntity extends Entity {
    public static final float BASE_DAMAGE = 42.0F;
    public static final float BASE_POWER = 18.0F;
    /**
     * Holds the caster's network id so either side can resolve it; -1 is the default until begin
     * or the tick writes it.
     */
    private static final EntityDataAccessor<Integer> CASTER = SynchedEntityData.m_135353_(MorningStarEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> THROWN = SynchedEntityData.m_135353_(MorningStarEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> SIZE = SynchedEntityData.m_135353_(MorningStarEntity.class, EntityDataSerializers.f_135029_);
    private ImuEntity owner; private UUID ownerId;
    /**
     * Damage and power are fixed at begin and release from the caster's stats; flightTicks counts
     * only thrown ticks.
     */
    private float damage = BASE_DAMAGE, power = BASE_POWER; private boolean detonated; private int flightTicks;
    public MorningStarEntity(EntityType<? extends MorningStarEntity> type, Level level) { super(type, level); m_20242_(true); }
    @Override protected void m_8097_() { f_19804_.m_135372_(CASTER, -1); f_19804_.m_135372_(THROWN, false); f_19804_.m_135372_(SIZE, 1F); }
    public ImuEntity caster() {
        // The cached reference is used only while the caster is in this level; otherwise the
        // lookup falls back to the synced id, then to the saved UUID on a ServerLevel, which is
        // the path a freshly loaded star takes.
        if (owner != null && owner.m_9236_() == m_9236_()) return owner;
        var by = FormSupport.resolveId(m_9236_(), f_19804_.m_135370_(CASTER));
        if (by == null && ownerId != null && m_9236_() instanceof ServerLevel sl) by = FormSupport.resolve(sl, ownerId);
        return by instanceof ImuEntity imu ? imu : null;
    }
    /**
     * Damage is 42 times damageScale, so a scale of 1.5 gives 63; power is 22 for a transformed
     * caster and 18 otherwise.
     */
    public void begin(ImuEntity owner) { this.owner = owner; ownerId = owner.m_20148_(); f_19804_.m_135381_(CASTER, owner.m_19879_()); f_19804_.m_135381_(SIZE, owner.modelScale()); damage = BASE_DAMAGE * owner.damageScale(); power = owner.transformed() ? 22F : BASE_POWER; m_146884_(ImuRigSockets.toWorld(owner, MorningStarPose.ball(owner, 0F, owner.renderAge(0F)))); }
    public boolean thrown() { return f_19804_.m_135370_(THROWN); }
    public float renderScale() { return f_19804_.m_135370_(SIZE); }
    public float blastDamage() { return damage; }
    public float blastPower() { return power; }
    public void release(LivingEntity target) {
        // Any later call is ignored once thrown, as it is with no caster or an invalid target.
        if (thrown()) return; ImuEntity imu = caster(); if (imu == null || !MorningStarAim.valid(imu, target)) return;
        f_19804_.m_135381_(SIZE, imu.modelScale()); damage = BASE_DAMAGE * imu.damageScale(); power = imu.transformed() ? 22F : BASE_POWER;
        // The stats are read again at release, so a change in the caster's form during the wind-up
        // counts; speed is min(6, 2.4 × √scale), so scale 1 gives 2.4, scale 4 gives 4.8 and scale
        // 9 is capped at 6.
        m_146884_(ImuRigSockets.toWorld(imu, MorningStarPose.ball(imu, 2.5F, imu.renderAge(0F)))); m_20256_(MorningStarAim.point(imu, target).m_82546_(m_20182_()).m_82541_().m_82490_(Math.min(6.0D, 2.4D * Math.sqrt(renderScale()))));
        f_19804_.m_135381_(THROWN, true); f_19812_ = true; imu.getPersistentData().m_128405_("ImuMorningStarProjectiles", imu.getPersistentData().m_128451_("ImuMorningStarProjectiles") + 1);
    }
    @Override public void m_8119_() {
        super.m_8119_(); if (m_9236_().f_46443_) return; ImuEntity imu = caster(); if (imu == null || !imu.m_6084_()) { m_146870_(); return; }
        // The id is rewritten each tick, so the client's id lookup keeps working after the
        // caster's id changes.
        f_19804_.m_135381_(CASTER, imu.m_19879_());
        if (!thrown()) {
            // The && binds first, so the star is cancelled when morningStar is off, when m_21525_
            // holds without avatar, or when the current target fails MorningStarAim.valid.
            if (!imu.morningStar() || imu.m_21525_() && !imu.avatar() || !MorningStarAim.valid(imu, imu.m_5448_())) { m_146870_(); return; }
            float age = imu.actionTime(0F); m_146884_(ImuRigSockets.toWorld(imu, MorningStarPose.ball(imu, age, imu.renderAge(0F))));
            // Up to an actionTime of 2.5 the star tracks the rig pose; from 0.8 it also gives off
            // wind-up particles, and at 2.5 it is released at the current target.
            if (age >= 2.5F) release(imu.m_5448_()); else if (age >= 0.8F) {
                CosmeticParticles.send((ServerLevel) m_9236_(), ParticleTypes.f_123765_, m_20185_(), m_20186_(), m_20189_(), 2, 0.1, 0.1, 0.1, 0);
            }
            return;
        }
        // Test the whole step as a segment so extreme speed cannot skip the impact volume.
        Vec3 start = m_20182_(), end = start.m_82549_(m_20184_());
        // A step that would end outside ProjectileBounds.loaded removes the star without an
        // explosion.
        if (!ProjectileBounds.loaded(this, end)) { m_146870_(); return; }
        HitResult wall = m_9236_().m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (wall.m_6662_() != HitResult.Type.MISS) end = wall.m_82450_();
        // nearest starts at the distance to the wall-clipped end, so only contacts no farther
        // along than a wall can win.
        double nearest = start.m_82557_(end); Vec3 struck = null;
        // The search volume covers the whole step and is grown by the scale, so fast or large
        // stars still see targets near the segment.
        AABB volume = m_20191_().m_82369_(m_20184_()).m_82400_(renderScale());
        // Entities and multipart pieces compete by first contact along the step, both using the same inflated boxes.
        for (LivingEntity candidate : m_9236_().m_6443_(LivingEntity.class, volume,
                e -> e.m_6084_() && e != imu && e != imu.avatarOwner() && !(e instanceof ImuEntity) && !imu.m_7307_(e)
                    && !LegendDamage.ally(imu.avatarOwner() != null ? imu.avatarOwner() : imu, e))) {
            AABB box = candidate.m_20191_().m_82400_(0.55D * renderScale()); Optional<Vec3> entry = box.m_82371_(start, end);
            // When the segment starts inside a box, the contact is the start point, at distance
            // zero; the <= lets a later candidate at the same distance replace an earlier one.
            Vec3 point = box.m_82390_(start) ? start : entry.orElse(null); if (point != null && start.m_82557_(point) <= nearest) { nearest = start.m_82557_(point); struck = point; }
        }
        for (PartEntity<?> part : PartQuery.query((ServerLevel) m_9236_(), volume)) {
            // Pieces count only while alive and m_6087_ holds, and they are judged by their parent
            // under the same caster, owner and ally rules as the loop above.
            Entity parent = part.getParent(); if (!part.m_6084_() || !part.m_6087_() || !(parent instanceof LivingEntity candidate) || candidate == imu || candidate == imu.avatarOwner() || imu.m_7307_(candidate) || LegendDamage.ally(imu.avatarOwner() != null ? imu.avatarOwner() : imu, candidate)) continue;
            AABB box = part.m_20191_().m_82400_(0.55D * renderScale()); Vec3 point = box.m_82390_(start) ? start : box.m_82371_(start, end).orElse(null); if (point != null && start.m_82557_(point) <= nearest) { nearest = start.m_82557_(point); struck = point; }
        }
        // The star moves to the contact point and not into the target, so the blast centres on the
        // first contact.
        m_146884_(struck == null ? end : struck);
        flightTicks++;
        // A hit, a wall or 160 ticks of flight end the throw.
        if (struck != null || wall.m_6662_() != HitResult.Type.MISS || flightTicks >= 160) detonate();
        else CosmeticParticles.send((ServerLevel) m_9236_(), ParticleTypes.f_123755_,
            m_20185_(), m_20186_(), m_20189_(), 3, 0.18, 0.18, 0.18, 0.01);
    }
    public void detonate() {
        // The latch is set before the counter and the blast, so a second call does nothing.
        if (detonated || m_9236_().f_46443_) return; detonated = true; ImuEntity imu = caster();
        if (imu != null) imu.getPersistentData().m_128405_("ImuMorningStarExplosions", imu.getPersistentData().m_128451_("ImuMorningStarExplosions") + 1);
        // Power comes from the saved field, and the other number is 32 for a transformed caster
        // and 28 otherwise, also when the caster cannot be resolved.
        ImuImpacts.morningStar((ServerLevel) m_9236_(), this, DemonicDamage.source(m_9236_(), this, imu),
            m_20182_(), power, imu != null && imu.transformed() ? 32F : 28F, false, true); m_146870_();
    }
    /**
     * The box is grown by 2 × renderScale around the entity box, so a scale of 2 adds 4 on each
     * side.
     */
    @Override public AABB m_6921_() { return m_20191_().m_82400_(2.0D * renderScale()); }
    @Override public boolean m_6087_() { return false; }
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
    /**
     * Only the UUID identifies the owner in NBT, because network ids do not carry over a reload;
     * detonated is not saved.
     */
    @Override protected void m_7380_(CompoundTag t) { if (ownerId != null) t.m_128362_("Owner", ownerId); t.m_128379_("Thrown", thrown()); t.m_128350_("Scale", renderScale()); t.m_128350_("Damage", damage); t.m_128350_("Power", power); t.m_128405_("FlightTicks", flightTicks); }
    /**
     * A missing Scale, Damage or Power tag falls back to 1, 42 and 18; a missing Owner tag leaves
     * ownerId null, so caster() can still find nothing and the next tick removes the star.
     */
    @Override protected void m_7378_(CompoundTag t) { ownerId = t.m_128403_("Owner") ? t.m_128342_("Owner") : null; f_19804_.m_135381_(THROWN, t.m_128471_("Thrown")); f_19804_.m_135381_(SIZE, t.m_128441_("Scale") ? t.m_128457_("Scale") : 1F); damage = t.m_128441_("Damage") ? t.m_128457_("Damage") : BASE_DAMAGE; power = t.m_128441_("Power") ? t.m_128457_("Power") : BASE_POWER; flightTicks = t.m_128451_("FlightTicks"); }
}
