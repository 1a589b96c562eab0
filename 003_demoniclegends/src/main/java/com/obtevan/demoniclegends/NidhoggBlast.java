/*
 * A projectile entity that flies in a straight line without gravity until it hits an entity or
 * block, or reaches 140 ticks of life. On a hit, the server detonates it once: distance-scaled
 * damage, an explosion, particles, a sound, and a counter bump on the owner, after which it
 * lingers briefly. Two synced values feed client visuals: IMPACT holds the game time of detonation
 * and CHARGE holds a value clamped to 0..1. Blasts set up with initializePlayer take their radii
 * and damage from charge, while others read LegendsConfig. Saving keeps life, charge and the
 * player flag, and a blast loaded as detonated is discarded.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.performance.CosmeticParticles;
import com.obtevan.demoniclegends.upgrade.ThrudheimExplosion;
import com.obtevan.demoniclegends.upgrade.ThrudheimTerrain;

import java.util.Optional;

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
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.network.NetworkHooks;

public final class NidhoggBlast extends Projectile {
    /**
     * Holds the game time cast to int at detonation, and -1 while in flight; impacted() tests for
     * a value of zero or more.
     */
    private static final EntityDataAccessor<Integer> IMPACT =
            SynchedEntityData.m_135353_(NidhoggBlast.class, EntityDataSerializers.f_135028_);
    private int life;
    /**
     * Defaults to 1.0, so blasts never set up for a player report full charge.
     */
    private static final EntityDataAccessor<Float> CHARGE =
            SynchedEntityData.m_135353_(NidhoggBlast.class, EntityDataSerializers.f_135029_);
    /**
     * Not synced; it lives only in this instance and in saved NBT.
     */
    private boolean playerBlast;

    public NidhoggBlast(EntityType<? extends NidhoggBlast> type, Level level) {
        super(type, level);
        m_20242_(true);
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(IMPACT, -1);
        f_19804_.m_135372_(CHARGE, 1.0F);
    }

    public boolean impacted() {
        return f_19804_.m_135370_(IMPACT) >= 0;
    }

    public float charge() {
        return f_19804_.m_135370_(CHARGE);
    }

    public float visualRadius() {
        // Player blasts scale with charge: 0.5 gives 2 + 5 = 7.0. All others use a fixed 12.0.
        return playerBlast ? 2.0F + 10.0F * charge() : 12.0F;
    }

    /**
     * Charge is clamped, so 1.4 becomes 1.0 and -0.2 becomes 0.0. Velocity is the normalized
     * direction times 3.2 per tick.
     */
    public void initializePlayer(LegendEntity owner, Vec3 origin, Vec3 direction, float charge) {
        playerBlast = true;
        f_19804_.m_135381_(CHARGE, Math.max(0.0F, Math.min(1.0F, charge)));
        getPersistentData().m_128379_("PlayerBlast", true);
        m_5602_(owner);
        m_146884_(origin);
        m_20256_(direction.m_82541_().m_82490_(3.2));
    }

    /**
     * Seconds since impact, at 20 ticks per second plus the partial tick. Impact at game time
     * 1000, read at 1013 with partial 0, gives 0.65, the removal threshold in the tick method.
     * Returns -1 before impact.
     */
    public float impactAge(float partial) {
        return impacted()
                ? ((int) m_9236_().m_46467_() - f_19804_.m_135370_(IMPACT) + partial) / 20.0F : -1.0F;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        ++life;
        // Once impacted, the blast stays in place and the server removes it after 0.65 seconds, so
        // clients can render the impact for that window.
        if (impacted()) {
            m_20256_(Vec3.f_82478_);
            if (!m_9236_().f_46443_ && impactAge(0) >= 0.65F) {
                m_146870_();
            }
            return;
        }
        // Traces along the current motion, using the target filter below.
        HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
        if (hit.m_6662_() != HitResult.Type.MISS) {
            m_146884_(hit.m_82450_());
            // Only the server detonates; clients just snap to the hit point and wait for the
            // synced IMPACT value.
            if (!m_9236_().f_46443_) {
                detonate();
            }
            return;
        }
        m_146884_(m_20182_().m_82549_(m_20184_()));
        // Particles are sent on even ticks only, halving the packet rate.
        if (m_9236_() instanceof ServerLevel level && life % 2 == 0) {
            CosmeticParticles.send(level, ParticleTypes.f_123789_,
                    m_20185_(), m_20186_(), m_20189_(), 6, 2.0, 2.0, 2.0, 0.02);
            CosmeticParticles.send(level, ParticleTypes.f_123755_,
                    m_20185_(), m_20186_(), m_20189_(), 5, 3.0, 3.0, 3.0, 0.01);
        }
        if (!m_9236_().f_46443_ && life >= 140) {
            m_146870_();
        }
    }

    @Override
    protected boolean m_5603_(Entity target) {
        // Part entities are checked through their parent. This excludes the owner's own parts as
        // well as the owner, entities the owner treats as allied, and whatever the superclass
        // rejects.
        Entity actual = target instanceof PartEntity<?> part ? part.getParent() : target;
        return actual != m_19749_() && super.m_5603_(target)
                && (m_19749_() == null || !m_19749_().m_7307_(actual));
    }

    public void detonate() {
        // Setting IMPACT first makes any repeat call return here, so damage and the explosion
        // happen at most once.
        if (m_9236_().f_46443_ || impacted()) {
            return;
        }
        f_19804_.m_135381_(IMPACT, (int) m_9236_().m_46467_());
        m_20256_(Vec3.f_82478_);
        Entity owner = m_19749_();
        // Player radius is 12 + 28 × charge, so 0.5 gives 26 before ThrudheimTerrain.damageRadius
        // adjusts it. Non-player blasts start from 40.
        double limitedDamageRadius = ThrudheimTerrain.damageRadius(
                playerBlast ? 12.0F + 28.0F * charge() : 40.0);
        float explosionRadius = playerBlast
                ? 6.0F + 10.0F * charge() : ((Double) LegendsConfig.BLAST_POWER.get()).floatValue();
        float terrainRadius = playerBlast
                ? 8.0F + 24.0F * charge() : ((Double) LegendsConfig.BLAST_TERRAIN_RADIUS.get()).floatValue();
        // Player damage caps BLAST_DAMAGE at 400 and scales it by 0.2 + 0.8 × charge: a config of
        // 500 at charge 0.5 gives 400 × 0.6 = 240. Non-player blasts use the config value
        // uncapped.
        double configuredDamage = playerBlast
                ? Math.min(400.0, ((Double) LegendsConfig.BLAST_DAMAGE.get()).doubleValue())
                        * (0.2 + 0.8 * charge())
                : ((Double) LegendsConfig.BLAST_DAMAGE.get()).doubleValue();
        if (m_9236_() instanceof ServerLevel server) {
            for (var hit : BlastTargets.nearby(server,
                    m_20191_().m_82400_(limitedDamageRadius), m_20182_()).entrySet()) {
                LivingEntity target = hit.getKey();
                double dist = hit.getValue();
                // Skips the owner, the owner's allies, LegendDamage allies and anything at or
                // beyond the radius. Damage falls off linearly, so distance 13 within radius 26
                // takes half.
                if (target != owner && !(owner != null && owner.m_7307_(target))
                        && !(owner instanceof LegendEntity self && LegendDamage.ally(self, target))
                        && dist < limitedDamageRadius) {
                    // When the owning legend has an avatar owner, the hit goes through
                    // LegendDamage credited to that avatar owner; otherwise the target is damaged
                    // directly with a source built from this blast and its owner.
                    if (owner instanceof LegendEntity bladeOwner && bladeOwner.avatarOwner() != null) {
                        LegendDamage.hit(target, this, bladeOwner.avatarOwner(),
                                (float) (configuredDamage * (1.0 - dist / limitedDamageRadius)));
                    } else {
                        target.m_6469_(m_269291_().m_269036_(this, owner),
                                (float) (configuredDamage * (1.0 - dist / limitedDamageRadius)));
                    }
                }
            }
            ExplosionDamageCalculator scaledResistance = new ExplosionDamageCalculator() {
                @Override
                public Optional<Float> m_6617_(Explosion explosion, BlockGetter getter, BlockPos pos,
                        BlockState state, FluidState fluid) {
                    Optional<Float> base = super.m_6617_(explosion, getter, pos, state, fluid);
                    return base.map(value -> {
                        // Blocks whose m_60800_ value is negative, or whose base resistance is
                        // 1200 or more, keep full resistance. Others are scaled by
                        // BLAST_TERRAIN_SCALE, so a scale of 0.5 turns 6 into 3.
                        if (state.m_60800_(getter, pos) < 0.0F || value >= 1200.0F) {
                            return value;
                        }
                        return value * ((Double) LegendsConfig.BLAST_TERRAIN_SCALE.get()).floatValue();
                    });
                }
            };
            ThrudheimExplosion.detonate(server, owner, m_269291_().m_269036_(this, owner), m_20182_(),
                    explosionRadius, terrainRadius, true, false, scaledResistance);
            if (((Boolean) LegendsConfig.BLAST_BLOCKS.get()).booleanValue()) {
                float terrainScale = ((Double) LegendsConfig.BLAST_TERRAIN_SCALE.get()).floatValue();
                Vec3 origin = m_20182_();
            }
            CosmeticParticles.send(server, ParticleTypes.f_123812_,
                    m_20185_(), m_20186_(), m_20189_(), 16, 12.0, 8.0, 12.0, 0.1);
            server.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11913_,
                    SoundSource.HOSTILE, 12.0F, 0.5F);
            if (owner != null) {
                // The impact counter is stored on the owner, not on the blast.
                CompoundTag data = owner.getPersistentData();
                data.m_128405_("NidhoggBlastImpacts", data.m_128451_("NidhoggBlastImpacts") + 1);
            }
        }
    }

    @Override
    public AABB m_6921_() {
        // Culling box is widened from 16 to 80 after impact so the large impact visual is not
        // culled early.
        return m_20191_().m_82400_(impacted() ? 80.0 : 16.0);
    }

    @Override
    public boolean m_6783_(double distance) {
        return distance < 256.0 * 1024.0;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Life", life);
        // Stores the impact state, not the impact time.
        tag.m_128379_("Detonated", impacted());
        tag.m_128379_("PlayerBlast", playerBlast);
        tag.m_128350_("Charge", charge());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        life = tag.m_128451_("Life");
        playerBlast = tag.m_128471_("PlayerBlast");
        // Charge is clamped again on load; older saves without the key keep the default 1.0.
        if (tag.m_128441_("Charge")) {
            f_19804_.m_135381_(CHARGE, Math.max(0.0F, Math.min(1.0F, tag.m_128457_("Charge"))));
        }
        // A blast saved after detonation is discarded on load, so it never detonates twice.
        if (tag.m_128471_("Detonated")) {
            m_146870_();
        }
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses the Forge spawn packet so the client can construct this modded entity.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
