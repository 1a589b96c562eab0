/*
 * A projectile that flies toward an aim point and detonates once, through ImuImpacts.orb with a
 * demonic damage source. It detonates when it hits an allowed entity, comes close to the aim
 * point, or reaches age 160. The omen flag, render scale and ability health are synced entity
 * data, and the scale also drives the entity's dimensions. aimAt reads the current position and
 * the omen flag, so both should be in place before it is called. Each detonation increments a
 * counter for its variant in the owning Imu's persistent data.
 */
package com.obtevan.neronaimu;

import com.obtevan.demoniclegends.performance.CosmeticParticles;
import com.obtevan.demoniclegends.performance.ProjectileBounds;
import com.obtevan.demoniclegends.update19879.AbilityActor151;
import com.obtevan.demoniclegends.update19879.AbilityCleanup151;
import com.obtevan.demoniclegends.update19879.AbilityHealth151;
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
import net.minecraft.world.damagesource.DamageSource;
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

public final class DemonicOrbEntity extends Projectile
        implements AbilityActor151 {
    public static final float EXPLOSION_POWER = 8.0F;
    public static final float DIRECT_DAMAGE = 25.0F;
    /**
     * The target point used both for heading and for proximity detonation. Only aimAt and loading
     * saved data set it.
     */
    private Vec3 aim = Vec3.f_82478_;
    /**
     * Guards detonate, so the blast and the counter update run at most once per orb.
     */
    private boolean detonated;
    /**
     * Defaults match DIRECT_DAMAGE and EXPLOSION_POWER. setPower and setOmen overwrite them, and
     * both values are saved with the entity.
     */
    private float blastDamage = 25.0F;
    private float blastPower = 8.0F;
    /**
     * These four values are synced so clients see them. Their starting values are defined in
     * m_8097_.
     */
    private static final EntityDataAccessor<Boolean> OMEN = SynchedEntityData.m_135353_(DemonicOrbEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> SIZE = SynchedEntityData.m_135353_(DemonicOrbEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> newera$HP151 = SynchedEntityData.m_135353_(DemonicOrbEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> newera$MAX151 = SynchedEntityData.m_135353_(DemonicOrbEntity.class, EntityDataSerializers.f_135029_);

    /**
     * SIZE feeds m_6972_, so m_6210_ runs right after it changes. The damage and power go on to
     * setPower unchanged.
     */
    public void setOmen(float scale, float damage, float power) {
        this.f_19804_.m_135381_(OMEN, true);
        this.f_19804_.m_135381_(SIZE, scale);
        this.m_6210_();
        setPower(damage, power);
    }

    public boolean isOmen() {
        return this.f_19804_.m_135370_(OMEN);
    }

    public float renderScale() {
        return this.f_19804_.m_135370_(SIZE);
    }

    public void setPower(float damage, float power) {
        blastDamage = damage;
        blastPower = power;
    }

    public float blastDamage() {
        return blastDamage;
    }

    public float blastPower() {
        return blastPower;
    }

    public DemonicOrbEntity(EntityType<? extends DemonicOrbEntity> type, Level level) {
        super(type, level);
        this.m_20242_(true);
    }

    public void aimAt(Vec3 point) {
        aim = point;
        Vec3 dir = point.m_82546_(m_20182_()).m_82541_();
        // Speed grows with distance so far targets are reached before the orb ages out.
        double speed = Math.max(isOmen() ? 1.60D : 1.05D, Math.min(6.0D, point.m_82554_(m_20182_()) / 45.0D));
        m_20256_(dir.m_82490_(speed));
        // Yaw and pitch are derived in degrees from the unit direction. Yaw comes from atan2 of x
        // over z. Pitch comes from the vertical part measured against the horizontal length.
        m_146922_((float) (Math.atan2(dir.f_82479_, dir.f_82481_) * 180.0D / Math.PI));
        m_146926_((float) (Math.atan2(dir.f_82480_, Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_)) * 180.0D / Math.PI));
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(OMEN, false);
        f_19804_.m_135372_(SIZE, 1.0F);
        // Ability health starts at -1 with a max of 0, and newera$set151 replaces both.
        f_19804_.m_135372_(newera$HP151, -1.0F);
        f_19804_.m_135372_(newera$MAX151, 0.0F);
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // Any SIZE change that arrives through this hook reruns m_6210_, just as setOmen does.
        if (SIZE.equals(key)) m_6210_();
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return super.m_6972_(pose).m_20388_(renderScale());
    }

    @Override
    protected boolean m_5603_(Entity e) {
        // On top of the superclass check, this excludes every ImuEntity, the owner, and anything
        // the owner's m_7307_ accepts. With no owner, only the ImuEntity exclusion applies.
        return super.m_5603_(e) && !(e instanceof ImuEntity) && e != m_19749_() && (m_19749_() == null || !m_19749_().m_7307_(e));
    }

    @Override
    public void m_8119_() {
        // Order matters here. The AbilityHealth151 gate and the ProjectileBounds guard can end the
        // tick before the superclass tick and any movement run. OmenHoming.prepare runs between
        // the two gates.
        if (!AbilityHealth151.tick(this)) return;
        OmenHoming.prepare(this);
        if (!ProjectileBounds.guard(this)) return;
        super.m_8119_();
        if (!m_9236_().f_46443_) {
            // An owner that fails m_6084_ removes the orb without calling detonate, so there is no
            // blast and no counter update.
            if (m_19749_() != null && !m_19749_().m_6084_()) {
                m_146870_();
                return;
            }
            // Age 160 is the lifetime cap. Saved ages count toward it because OrbAge is restored
            // on load.
            if (f_19797_ >= 160) {
                detonate();
                return;
            }
            // A hit snaps the orb to the hit location and returns before the move below, so the
            // orb never advances past the impact.
            HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
            if (hit.m_6662_() != HitResult.Type.MISS) {
                m_146884_(hit.m_82450_());
                m_6532_(hit);
                return;
            }
        }
        // Position advances by the full velocity each tick, on both client and server.
        Vec3 delta = m_20184_();
        m_6034_(m_20185_() + delta.f_82479_, m_20186_() + delta.f_82480_, m_20189_() + delta.f_82481_);
        if (m_9236_().f_46443_) {
            m_9236_().m_7106_(ParticleTypes.f_123762_, m_20185_(), m_20186_(), m_20189_(), 0, 0, 0);
        } else if (f_19797_ > 3 && m_20182_().m_82557_(aim) < 0.8D) {
            detonate();
        }
    }

    @Override
    protected void m_6532_(HitResult hit) {
        super.m_6532_(hit);
        if (m_9236_().f_46443_) return;
        detonate();
    }

    private void detonate() {
        // Repeat calls and client-side calls stop here.
        if (detonated || m_9236_().f_46443_) return;
        detonated = true;
        if (m_19749_() instanceof ImuEntity imu) {
            // The omen flag picks which counter to bump. For example, an owner whose
            // ImuNovaExplosions is 2 reaches 3 after a non-omen blast.
            String key = isOmen() ? "ImuOmenExplosions" : "ImuNovaExplosions";
            imu.getPersistentData().m_128405_(key, imu.getPersistentData().m_128451_(key) + 1);
        }
        // The source names the orb as the direct entity and the owner, which may be null, as its
        // owner.
        ImuImpacts.orb((ServerLevel) m_9236_(), this, DemonicDamage.source(m_9236_(), this, m_19749_()),
                m_20185_(), m_20186_(), m_20189_(), blastPower);
        if (m_9236_() instanceof ServerLevel server) {
            m_19749_();
            m_20182_();
            float strength = blastPower * 2.0F;
        }
        if (m_9236_() instanceof ServerLevel server) {
            CosmeticParticles.send(server, ParticleTypes.f_123755_, m_20185_(), m_20186_(), m_20189_(), 24, 1, 1, 1, 0.04D);
        }
        // Removal comes last, after the blast and particles have used the orb's position.
        m_146870_();
    }

    @Override
    public boolean m_6060_() {
        return false;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses Forge's spawning packet so this modded entity type is created on clients.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128347_("AimX", aim.f_82479_);
        tag.m_128347_("AimY", aim.f_82480_);
        tag.m_128347_("AimZ", aim.f_82481_);
        // Age is saved so a reloaded orb keeps counting toward the 160 cap.
        tag.m_128405_("OrbAge", f_19797_);
        tag.m_128350_("BlastDamage", blastDamage);
        tag.m_128350_("BlastPower", blastPower);
        tag.m_128379_("Omen", isOmen());
        tag.m_128350_("BallScale", renderScale());
        AbilityHealth151.save(this, tag);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        aim = new Vec3(tag.m_128459_("AimX"), tag.m_128459_("AimY"), tag.m_128459_("AimZ"));
        f_19797_ = tag.m_128451_("OrbAge");
        // Tags without BlastDamage keep the field defaults. This line runs before setOmen, which
        // passes the just-loaded values back through setPower.
        if (tag.m_128441_("BlastDamage")) setPower(tag.m_128457_("BlastDamage"), tag.m_128457_("BlastPower"));
        // Only omen orbs restore their scale. Other orbs keep the SIZE default of 1.0.
        if (tag.m_128471_("Omen")) setOmen(tag.m_128457_("BallScale"), blastDamage, blastPower);
        AbilityHealth151.load(this, tag);
    }

    @Override
    public float newera$hp151() {
        return f_19804_.m_135370_(newera$HP151);
    }

    @Override
    public float newera$max151() {
        return f_19804_.m_135370_(newera$MAX151);
    }

    @Override
    public void newera$set151(float hp, float max) {
        f_19804_.m_135381_(newera$HP151, hp);
        f_19804_.m_135381_(newera$MAX151, max);
    }

    @Override
    public Entity newera$owner151() {
        return m_19749_();
    }

    @Override
    public int newera$variant151() {
        return 0;
    }

    @Override
    public void newera$break151() {
        AbilityCleanup151.destroy(this);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Damage and pickability are both routed to AbilityHealth151 instead of the superclass.
        return AbilityHealth151.hurt(this, source, amount);
    }

    @Override
    public boolean m_6087_() {
        return AbilityHealth151.pickable(this);
    }
}
