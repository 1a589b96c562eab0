/*
 * Fires a short-lived shell that detonates on its first hit, damaging living targets within radius
 * 24 and opening a crater through ImpactExplosion. Each m_8119_ call first defers to
 * AbilityHealth151.tick. It then either holds an impacted shell still until its impact age reaches
 * 0.60, or checks the path with m_46832_, traces a hit, moves and expires after 60 calls. detonate
 * stamps the synced IMPACT value that impacted(), impactAge() and m_6921_ read, and adds one to
 * the owner's PentagramShotgunImpacts counter. All sizes are fixed or come from LegendsConfig,
 * with no charge scaling.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.performance.CosmeticParticles;
import com.obtevan.demoniclegends.update19879.AbilityActor151;
import com.obtevan.demoniclegends.update19879.AbilityCleanup151;
import com.obtevan.demoniclegends.update19879.AbilityHealth151;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.network.NetworkHooks;

public final class PentagramShell extends Projectile implements AbilityActor151 {
    /**
     * Holds the level time, cast to int, at detonation, and -1 before it.
     */
    private static final EntityDataAccessor<Integer> IMPACT =
            SynchedEntityData.m_135353_(PentagramShell.class, EntityDataSerializers.f_135028_);
    /**
     * Counts updates that pass the health check; it drives the particles on every third call and
     * the 60-call limit, and is saved as "Life".
     */
    private int life;

    public PentagramShell(EntityType<? extends PentagramShell> type, Level level) {
        super(type, level);
        m_20242_(true);
    }

    @Override
    protected void m_8097_() {
        // -1 marks "not impacted"; health starts at -1 with a max of 0.
        f_19804_.m_135372_(IMPACT, -1);
        f_19804_.m_135372_(newera$HP151, -1.0F);
        f_19804_.m_135372_(newera$MAX151, 0.0F);
    }

    public boolean impacted() {
        return f_19804_.m_135370_(IMPACT) >= 0;
    }

    public float impactAge(float partialTick) {
        // Example: IMPACT 500, a current time of 512 and partialTick 0 give 12 / 20 = 0.60, the
        // age at which the shell is removed.
        return impacted() ? ((int) m_9236_().m_46467_() - f_19804_.m_135370_(IMPACT) + partialTick) / 20.0F : -1.0F;
    }

    @Override
    public void m_8119_() {
        // A false result skips the whole update, including super.m_8119_ and the life counter.
        if (!AbilityHealth151.tick(this)) {
            return;
        }
        super.m_8119_();
        life++;
        // An impacted shell keeps zero motion and is removed on the non-client side once its
        // impact age reaches 0.60.
        if (impacted()) {
            m_20256_(Vec3.f_82478_);
            if (!m_9236_().f_46443_ && impactAge(0.0F) >= 0.60F) {
                m_146870_();
            }
            return;
        }

        // next is computed once and used both for the m_46832_ check and for the final move.
        Vec3 next = m_20182_().m_82549_(m_20184_());
        // If m_46832_ fails between the current and next block positions, the shell is removed
        // without detonating, so it deals no damage and leaves no crater.
        if (!m_9236_().m_46832_(BlockPos.m_274446_(m_20182_()), BlockPos.m_274446_(next))) {
            if (!m_9236_().f_46443_) {
                m_146870_();
            }
            return;
        }
        HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
        if (hit.m_6662_() != HitResult.Type.MISS) {
            // Snaps to the hit point before detonating; a client returns without detonating.
            m_146884_(hit.m_82450_());
            if (!m_9236_().f_46443_) {
                detonate();
            }
            return;
        }

        m_146884_(next);
        if (m_9236_() instanceof ServerLevel server && life % 3 == 0) {
            CosmeticParticles.send(server, ParticleTypes.f_123745_, m_20185_(), m_20186_(), m_20189_(), 4, 0.55, 0.55, 0.55, 0.03);
        }
        // A shell that hits nothing is removed after 60 counted updates.
        if (!m_9236_().f_46443_ && life >= 60) {
            m_146870_();
        }
    }

    @Override
    protected boolean m_5603_(Entity entity) {
        // A PartEntity is judged by its parent, so a sub-part of the owner is never hit.
        Entity target = entity instanceof PartEntity<?> part ? part.getParent() : entity;
        return target != m_19749_()
                && super.m_5603_(entity)
                && (m_19749_() == null || !m_19749_().m_7307_(target));
    }

    public void detonate() {
        // Runs only on a ServerLevel and only once: IMPACT is set right after this check, so a
        // second call returns here.
        if (!(m_9236_() instanceof ServerLevel server) || impacted()) {
            return;
        }
        f_19804_.m_135381_(IMPACT, (int) m_9236_().m_46467_());
        m_20256_(Vec3.f_82478_);
        Entity owner = m_19749_();
        double radius = 24.0D;
        for (Map.Entry<LivingEntity, Double> entry : BlastTargets.nearby(
                server, m_20191_().m_82400_(radius), m_20182_()).entrySet()) {
            LivingEntity victim = entry.getKey();
            double distance = entry.getValue();
            // Skips the owner, targets accepted by the owner's m_7307_, and anything at or beyond
            // 24; there is no LegendDamage ally check here.
            if (victim == owner || (owner != null && owner.m_7307_(victim)) || distance >= radius) {
                continue;
            }
            // SHOTGUN_DAMAGE is scaled by linear falloff and then by 0.30: a config of 40 at
            // distance 6 of 24 gives 40 * 0.75 * 0.30 = 9.
            float damage = (float) (((Number) LegendsConfig.SHOTGUN_DAMAGE.get()).doubleValue()
                    * (1.0D - distance / radius)) * 0.30F;
            victim.m_6469_(m_269291_().m_269036_(this, owner), damage);
        }

        // Uses a fixed power of 18 and SHOTGUN_CRATER as the crater size.
        ImpactExplosion.detonate(server, owner, m_269291_().m_269036_(this, owner),
                m_20182_(), 18.0F, ((Number) LegendsConfig.SHOTGUN_CRATER.get()).floatValue(), true, false);
        CosmeticParticles.send(server, ParticleTypes.f_123812_, m_20185_(), m_20186_(), m_20189_(), 12, 8.0, 5.0, 8.0, 0.1);
        CosmeticParticles.send(server, ParticleTypes.f_123745_, m_20185_(), m_20186_(), m_20189_(), 60, 7.0, 5.0, 7.0, 0.20);
        server.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 12.0F, 0.45F);
        // With no owner the counter is skipped; otherwise it grows by one per detonation.
        if (owner != null) {
            owner.getPersistentData().m_128405_("PentagramShotgunImpacts",
                    owner.getPersistentData().m_128451_("PentagramShotgunImpacts") + 1);
        }
    }

    @Override
    public AABB m_6921_() {
        // After impact the box is grown by 30 instead of 3.
        return m_20191_().m_82400_(impacted() ? 30.0D : 3.0D);
    }

    @Override
    public boolean m_6783_(double distance) {
        return distance < 262_144.0D;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Life", life);
        // IMPACT itself is not saved, only whether the shell had detonated.
        tag.m_128379_("Detonated", impacted());
        AbilityHealth151.save(this, tag);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        life = tag.m_128451_("Life");
        // A shell saved after detonating is removed on load instead of resuming.
        if (tag.m_128471_("Detonated")) {
            m_146870_();
        }
        AbilityHealth151.load(this, tag);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }


    // Ability health data and lifecycle hooks.
    private static final EntityDataAccessor<Float> newera$HP151 = SynchedEntityData.m_135353_(PentagramShell.class, EntityDataSerializers.f_135029_);
    /**
     * HP starts at -1 and max at 0; AbilityHealth151 works through newera$hp151, newera$max151 and
     * newera$set151.
     */
    private static final EntityDataAccessor<Float> newera$MAX151 = SynchedEntityData.m_135353_(PentagramShell.class, EntityDataSerializers.f_135029_);

    @Override
    public float newera$hp151() {
        return f_19804_.m_135370_(newera$HP151);
    }

    @Override
    public float newera$max151() {
        return f_19804_.m_135370_(newera$MAX151);
    }

    @Override
    public void newera$set151(float value, float max) {
        f_19804_.m_135381_(newera$HP151, value);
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
        // Incoming damage goes to AbilityHealth151.hurt instead of the base projectile handling.
        return AbilityHealth151.hurt(this, source, amount);
    }

    @Override
    public boolean m_6087_() {
        return AbilityHealth151.pickable(this);
    }

}
