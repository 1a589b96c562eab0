/*
 * Flies a glowing orb in a straight line to an aimed point and explodes it once, on a hit, near
 * the point, or after 160 ticks. aimAt sets the velocity and facing, and each tick either moves
 * the orb by that velocity or stops on a hit found by ProjectileUtil. setOmen switches on a synced
 * flag and a synced size that rescales the hitbox and rendering on both sides. The aim, the tick
 * counter and the blast values are written to NBT so a reloaded orb carries on.
 */
package com.obtevan.neronaimu;

import com.obtevan.demoniclegends.performance.ProjectileBounds;
import com.obtevan.demoniclegends.upgrade.ImuImpacts;
import com.obtevan.demoniclegends.upgrade.OmenHoming;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class DemonicOrbEntity extends Projectile {
    public static final float EXPLOSION_POWER = 8F;
    public static final float DIRECT_DAMAGE = 25F;
    /**
     * Target for the arrival check in the tick; it keeps its default until aimAt runs.
     */
    private Vec3 aim = Vec3.f_82478_;
    /**
     * Latch that lets detonate run once, since a hit, arrival and timeout can all call it.
     */
    private boolean detonated;
    private float blastDamage = DIRECT_DAMAGE, blastPower = EXPLOSION_POWER;
    /**
     * OMEN and SIZE are synced entity data, so the client reads isOmen and renderScale without
     * getting the blast values.
     */
    private static final EntityDataAccessor<Boolean> OMEN =
        SynchedEntityData.m_135353_(DemonicOrbEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> SIZE =
        SynchedEntityData.m_135353_(DemonicOrbEntity.class, EntityDataSerializers.f_135029_);
    /**
     * The size is written before m_6210_ so the resize reads the new SIZE.
     */
    public void setOmen(float scale, float damage, float power) {
        f_19804_.m_135381_(OMEN, true);
        f_19804_.m_135381_(SIZE, scale);
        m_6210_();
        setPower(damage, power);
    }
    public boolean isOmen() { return f_19804_.m_135370_(OMEN); }
    public float renderScale() { return f_19804_.m_135370_(SIZE); }
    public void setPower(float damage, float power) { blastDamage = damage; blastPower = power; }
    public float blastDamage() { return blastDamage; }
    public float blastPower() { return blastPower; }

    public DemonicOrbEntity(EntityType<? extends DemonicOrbEntity> type, Level level) { super(type, level); m_20242_(true); }
    public void aimAt(Vec3 point) {
        aim = point;
        Vec3 dir = point.m_82546_(m_20182_()).m_82541_();
        // Speed is distance / 45, capped at 6 and floored at 1.6 for omen orbs or 1.05 otherwise;
        // for example 90 blocks gives 2.0, 30 blocks gives 0.67 and is raised to 1.05 (1.6 omen),
        // and 400 blocks is capped at 6.
        double speed = Math.max(isOmen() ? 1.6D : 1.05D, Math.min(6.0D, point.m_82554_(m_20182_()) / 45.0D));
        m_20256_(dir.m_82490_(speed));
        // The heading is atan2(x, z) in degrees, so direction (1, 0, 0) gives 90 and (0, 0, 1)
        // gives 0; the second angle is the elevation from y over the horizontal length.
        m_146922_((float) (Math.atan2(dir.f_82479_, dir.f_82481_) * 180.0D / Math.PI));
        m_146926_((float) (Math.atan2(dir.f_82480_, Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_)) * 180.0D / Math.PI));
    }
    @Override protected void m_8097_() {
        f_19804_.m_135372_(OMEN, false); f_19804_.m_135372_(SIZE, 1F);
    }
    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // A SIZE change from the server triggers the same m_6210_ call on the client, so both
        // sides agree on the scaled box.
        if (SIZE.equals(key)) m_6210_();
    }
    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // The dimensions scale with renderScale, so a scale of 2 doubles the width and height.
        return super.m_6972_(pose).m_20388_(renderScale());
    }
    @Override protected boolean m_5603_(Entity e) {
        // ImuEntity instances, the entity from m_19749_ and anything m_19749_ reports through
        // m_7307_ can never be hit; a null m_19749_ skips only that last test.
        return super.m_5603_(e) && !(e instanceof ImuEntity) && e != m_19749_() && (m_19749_() == null || !m_19749_().m_7307_(e));
    }

    @Override public void m_8119_() {
        OmenHoming.prepare(this);
        // When ProjectileBounds.guard returns false, the whole tick stops before super runs.
        if (!ProjectileBounds.guard(this)) return;
        super.m_8119_();
        if (!m_9236_().f_46443_) {
            if (m_19749_() != null && !m_19749_().m_6084_()) { m_146870_(); return; }
            // The timeout uses the same counter that is saved as OrbAge, so a reloaded orb keeps
            // its remaining time.
            if (f_19797_ >= 160) { detonate(); return; }
            HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
            // After a hit the position snaps to the contact point and the method returns, so the
            // manual move below does not push the orb past it.
            if (hit.m_6662_() != HitResult.Type.MISS) { m_146884_(hit.m_82450_()); m_6532_(hit); return; }
        }
        Vec3 delta = m_20184_();
        m_6034_(m_20185_() + delta.f_82479_, m_20186_() + delta.f_82480_, m_20189_() + delta.f_82481_);
        // Only the f_46443_ branch adds particles, and only the other branch checks arrival.
        if (m_9236_().f_46443_) {
            m_9236_().m_7106_(ParticleTypes.f_123762_, m_20185_(), m_20186_(), m_20189_(), 0, 0, 0);
        } else if (f_19797_ > 3 && m_20182_().m_82557_(aim) < 0.80D) {
            detonate();
        }
    }
    @Override protected void m_6532_(HitResult hit) {
        super.m_6532_(hit);
        if (m_9236_().f_46443_) return;
        detonate();
    }
    private void detonate() {
        // The f_46443_ test keeps explosions and counters to one side, and the latch is set before
        // any work so a second call returns at once.
        if (detonated || m_9236_().f_46443_) return; detonated = true;
        if (m_19749_() instanceof ImuEntity imuOwner) {
            // Omen and normal orbs add to different counters in the owner's persistent data.
            String key = isOmen() ? "ImuOmenExplosions" : "ImuNovaExplosions";
            imuOwner.getPersistentData().m_128405_(key, imuOwner.getPersistentData().m_128451_(key) + 1);
        }
        ImuImpacts.orb((ServerLevel) m_9236_(), this,
            DemonicDamage.source(m_9236_(), this, m_19749_()), m_20185_(), m_20186_(), m_20189_(), blastPower);
        if (m_9236_() instanceof ServerLevel sl) {
            double huge = blastPower * 2.0D; Vec3 ball = m_20182_();
            if (m_9236_() instanceof ServerLevel serverLevel) serverLevel.m_8767_(ParticleTypes.f_123755_,
                ball.f_82479_, ball.f_82480_, ball.f_82481_, 24, 1.0, 1.0, 1.0, 0.04D);
        }
        m_146870_();
    }
    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6060_() { return false; }
    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Forge's spawning packet is used so the client builds this modded entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
    @Override protected void m_7380_(CompoundTag t) { super.m_7380_(t); t.m_128347_("AimX", aim.f_82479_); t.m_128347_("AimY", aim.f_82480_); t.m_128347_("AimZ", aim.f_82481_); t.m_128405_("OrbAge", f_19797_); t.m_128350_("BlastDamage", blastDamage); t.m_128350_("BlastPower", blastPower); t.m_128379_("Omen", isOmen()); t.m_128350_("BallScale", renderScale()); }
    /**
     * setPower runs before setOmen, so setOmen passes the loaded blast values back in and
     * re-applies the saved scale and size.
     */
    @Override protected void m_7378_(CompoundTag t) { super.m_7378_(t); aim = new Vec3(t.m_128459_("AimX"), t.m_128459_("AimY"), t.m_128459_("AimZ")); f_19797_ = t.m_128451_("OrbAge"); if (t.m_128441_("BlastDamage")) setPower(t.m_128457_("BlastDamage"), t.m_128457_("BlastPower")); if (t.m_128471_("Omen")) setOmen(t.m_128457_("BallScale"), blastDamage, blastPower); }
}
