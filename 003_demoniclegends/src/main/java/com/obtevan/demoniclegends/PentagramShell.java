/*
 * Simulates a projectile that moves by its velocity each tick, uses ProjectileUtil to test for a
 * hit, and on a hit calls detonate, which records the impact time in synced entity data. After
 * impact the shell stops moving so clients can time the blast visuals through impactAge, and the
 * server removes it 0.6 seconds later. An unhit shell is removed after 60 ticks. Detonation
 * damages nearby living entities with distance falloff, runs ImpactExplosion, sends particles and
 * sound, and bumps a counter on the owner.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.performance.CosmeticParticles;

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

/** Pentagram shotgun shell; detonates on impact and lingers briefly for the blast visuals. */
public final class PentagramShell extends Projectile {
    /**
     * Game time of the impact, synced to clients; -1 means not yet impacted, so any non-negative
     * value marks the shell as detonated.
     */
    private static final EntityDataAccessor<Integer> IMPACT =
            SynchedEntityData.m_135353_(PentagramShell.class, EntityDataSerializers.f_135028_);
    private int life;

    public PentagramShell(EntityType<? extends PentagramShell> type, Level level) {
        super(type, level);
        m_20242_(true);
    }

    @Override protected void m_8097_() { f_19804_.m_135372_(IMPACT, -1); }
    public boolean impacted() { return f_19804_.m_135370_(IMPACT) >= 0; }
    /**
     * Seconds since impact at 20 ticks per second: impact at time 1000, current time 1006, partial
     * 0.5 gives (6 + 0.5) / 20 = 0.325; returns -1 before impact.
     */
    public float impactAge(float partial) {
        return impacted() ? (((int) m_9236_().m_46467_() - f_19804_.m_135370_(IMPACT)) + partial) / 20F : -1F;
    }

    @Override public void m_8119_() {
        super.m_8119_(); life++;
        // After impact the shell is held still until 0.6 seconds (12 ticks) have passed, then the
        // server removes it.
        if (impacted()) {
            m_20256_(Vec3.f_82478_);
            if (!m_9236_().f_46443_ && impactAge(0F) >= 0.6F) m_146870_();
            return;
        }
        Vec3 end = m_20182_().m_82549_(m_20184_());
        // If the m_46832_ check between the current and next block positions fails, the server
        // removes the shell before any hit test.
        if (!m_9236_().m_46832_(BlockPos.m_274446_(m_20182_()), BlockPos.m_274446_(end))) {
            if (!m_9236_().f_46443_) m_146870_();
            return;
        }
        HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
        if (hit.m_6662_() != HitResult.Type.MISS) {
            m_146884_(hit.m_82450_());
            // The shell is moved to the hit point first, so detonate measures blast and damage
            // distances from there.
            if (!m_9236_().f_46443_) detonate();
            return;
        }
        m_146884_(end);
        if (m_9236_() instanceof ServerLevel server && life % 3 == 0) {
            CosmeticParticles.send(server, ParticleTypes.f_123745_, m_20185_(), m_20186_(), m_20189_(), 4, 0.55, 0.55, 0.55, 0.03);
        }
        if (!m_9236_().f_46443_ && life >= 60) m_146870_();
    }

    @Override protected boolean m_5603_(Entity candidate) {
        // Multi-part entities are judged by their parent, so no part of the owner can be hit.
        Entity parent = candidate instanceof PartEntity<?> part ? part.getParent() : candidate;
        return parent != m_19749_() && super.m_5603_(candidate)
                && (m_19749_() == null || !m_19749_().m_7307_(parent));
    }

    public void detonate() {
        // Server-only and one-shot: IMPACT is set before anything else, so a second call returns
        // at once.
        if (!(m_9236_() instanceof ServerLevel server) || impacted()) return;
        f_19804_.m_135381_(IMPACT, (int) m_9236_().m_46467_());
        m_20256_(Vec3.f_82478_);
        var owner = m_19749_();
        for (Map.Entry<LivingEntity, Double> entry : BlastTargets.nearby(server, m_20191_().m_82400_(24), m_20182_()).entrySet()) {
            LivingEntity e = entry.getKey();
            double dist = entry.getValue();
            // Damage falls off linearly to zero at 24 blocks and is scaled by 0.3: with
            // SHOTGUN_DAMAGE 100 and a target 12 blocks away, 100 × (1 − 12/24) × 0.3 = 15.
            if (e != owner && (owner == null || !owner.m_7307_(e)) && dist < 24)
                e.m_6469_(m_269291_().m_269036_(this, owner), (float)((double) LegendsConfig.SHOTGUN_DAMAGE.get()
                        * (1 - dist / 24)) * 0.3F);
        }
        ImpactExplosion.detonate(server, owner, m_269291_().m_269036_(this, owner),
                m_20182_(), 18, ((Double) LegendsConfig.SHOTGUN_CRATER.get()).floatValue(), true, false);
        CosmeticParticles.send(server, ParticleTypes.f_123812_, m_20185_(), m_20186_(), m_20189_(), 12, 8, 5, 8, 0.1);
        CosmeticParticles.send(server, ParticleTypes.f_123745_, m_20185_(), m_20186_(), m_20189_(), 60, 7, 5, 7, 0.2);
        server.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 12F, 0.45F);
        if (owner != null) owner.getPersistentData().m_128405_("PentagramShotgunImpacts",
                owner.getPersistentData().m_128451_("PentagramShotgunImpacts") + 1);
    }

    /**
     * The box grows from 3 to 30 once impacted, covering the wider blast.
     */
    @Override public AABB m_6921_() { return m_20191_().m_82400_(impacted() ? 30 : 3); }
    /**
     * 262144 is 512 squared.
     */
    @Override public boolean m_6783_(double distance) { return distance < 262144; }
    @Override protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag); tag.m_128405_("Life", life); tag.m_128379_("Detonated", impacted());
    }
    /**
     * IMPACT itself is not saved, so a shell stored after detonating is removed on load instead of
     * flying again.
     */
    @Override protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag); life = tag.m_128451_("Life");
        if (tag.m_128471_("Detonated")) m_146870_();
    }
    @Override public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
