/*
 * Flies a blast projectile in a straight line and, on the server side, detonates it at the first
 * block or entity the hit trace reports. Each m_8119_ call first defers to AbilityHealth151.tick.
 * It then either holds an impacted blast still until its impact age reaches 0.65, or traces,
 * moves, sends particles and expires after 140 calls. detonate stamps the synced IMPACT value,
 * which impacted(), impactAge() and m_6921_ read, then damages BlastTargets.nearby with linear
 * falloff, runs ThrudheimExplosion and bumps the owner's NidhoggBlastImpacts counter. Sizes come
 * from CHARGE when initializePlayer has set player mode, and otherwise from LegendsConfig and
 * fixed defaults.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.performance.CosmeticParticles;
import com.obtevan.demoniclegends.update19879.AbilityActor151;
import com.obtevan.demoniclegends.update19879.AbilityCleanup151;
import com.obtevan.demoniclegends.update19879.AbilityHealth151;
import com.obtevan.demoniclegends.upgrade.ThrudheimExplosion;
import com.obtevan.demoniclegends.upgrade.ThrudheimTerrain;

import java.util.Map;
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
import net.minecraft.world.damagesource.DamageSource;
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

/** Projectile that detonates on impact, damaging nearby targets and the terrain. */
public final class NidhoggBlast extends Projectile implements AbilityActor151 {
    /**
     * Holds the m_46467_ value, cast to int, at detonation, or -1 before it; impacted() tests for
     * >= 0, so -1 means the blast is still in flight.
     */
    private static final EntityDataAccessor<Integer> IMPACT = SynchedEntityData.m_135353_(NidhoggBlast.class, EntityDataSerializers.f_135028_);
    /**
     * Counts m_8119_ calls that got past the health check; it drives the particles on every second
     * call and the 140-call limit, and is saved as "Life".
     */
    private int life;
    /**
     * Synced float kept within 0..1 by initializePlayer and load; it only changes sizes while
     * playerBlast is true.
     */
    private static final EntityDataAccessor<Float> CHARGE = SynchedEntityData.m_135353_(NidhoggBlast.class, EntityDataSerializers.f_135029_);
    /**
     * Selects charge-scaled sizes over config values; it is set only by initializePlayer and by
     * the "PlayerBlast" key on load.
     */
    private boolean playerBlast;

    public NidhoggBlast(EntityType<? extends NidhoggBlast> type, Level level) {
        super(type, level);
        m_20242_(true);
    }

    @Override
    protected void m_8097_() {
        // The starting value -1 marks "not impacted". CHARGE starts at 1.0, so a blast loaded
        // without a "Charge" key reads full charge. Health starts at -1 with a max of 0.
        f_19804_.m_135372_(IMPACT, -1);
        f_19804_.m_135372_(CHARGE, 1.0F);
        f_19804_.m_135372_(newera$HP151, -1.0F);
        f_19804_.m_135372_(newera$MAX151, 0.0F);
    }

    public boolean impacted() {
        return f_19804_.m_135370_(IMPACT) >= 0;
    }

    public float charge() {
        return f_19804_.m_135370_(CHARGE);
    }

    /** Radius of the blast's visual effect. */
    public float visualRadius() {
        // Charge 0.5 gives 2 + 10 * 0.5 = 7; charge 1 gives 12, which matches the fixed non-player
        // value.
        return playerBlast ? 2.0F + 10.0F * charge() : 12.0F;
    }

    /**
     * Must run before the first update of a player blast. It clamps charge, so 1.7 becomes 1.0 and
     * -0.2 becomes 0.0. It sets motion to the normalized direction times 3.2, so each step is 3.2
     * long whatever the input vector's length.
     */
    public void initializePlayer(LegendEntity owner, Vec3 origin, Vec3 direction, float charge) {
        playerBlast = true;
        f_19804_.m_135381_(CHARGE, Math.max(0.0F, Math.min(1.0F, charge)));
        getPersistentData().m_128379_("PlayerBlast", true);
        m_5602_(owner);
        m_146884_(origin);
        m_20256_(direction.m_82541_().m_82490_(3.2));
    }

    public float impactAge(float partialTick) {
        // Example: IMPACT stored as 1000, a current time of 1013 and partialTick 0 give (1013 -
        // 1000 + 0) / 20 = 0.65, the age at which m_8119_ removes the blast; before impact it
        // returns -1.
        return impacted() ? ((int) m_9236_().m_46467_() - f_19804_.m_135370_(IMPACT) + partialTick) / 20.0F : -1.0F;
    }

    @Override
    public void m_8119_() {
        // When AbilityHealth151.tick returns false, the whole update is skipped, including
        // super.m_8119_ and the life counter.
        if (!AbilityHealth151.tick(this)) {
            return;
        }
        super.m_8119_();
        life++;
        // Once impacted, the blast stays pinned with zero motion. Only the side passing the
        // !f_46443_ guard removes it after 0.65 of impact age, so clients keep it until then.
        if (impacted()) {
            m_20256_(Vec3.f_82478_);
            if (!m_9236_().f_46443_ && impactAge(0.0F) >= 0.65F) {
                m_146870_();
            }
            return;
        }
        // The trace uses m_5603_ as its filter, so the owner and entities accepted by the owner's
        // m_7307_ are passed through.
        HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
        if (hit.m_6662_() != HitResult.Type.MISS) {
            // Moving to the hit location first centres the detonation on the contact point; a
            // client stops here without detonating and waits for the synced IMPACT.
            m_146884_(hit.m_82450_());
            if (!m_9236_().f_46443_) {
                detonate();
            }
            return;
        }
        m_146884_(m_20182_().m_82549_(m_20184_()));
        // Particles are sent only from a ServerLevel and only on even life counts.
        if (m_9236_() instanceof ServerLevel server && life % 2 == 0) {
            CosmeticParticles.send(server, ParticleTypes.f_123789_, m_20185_(), m_20186_(), m_20189_(), 6, 2.0, 2.0, 2.0, 0.02);
            CosmeticParticles.send(server, ParticleTypes.f_123755_, m_20185_(), m_20186_(), m_20189_(), 5, 3.0, 3.0, 3.0, 0.01);
        }
        // A blast that hits nothing is removed after 140 counted updates, on the non-client side
        // only.
        if (!m_9236_().f_46443_ && life >= 140) {
            m_146870_();
        }
    }

    @Override
    protected boolean m_5603_(Entity entity) {
        // A PartEntity is judged by its parent, so striking a sub-part of the owner is never
        // treated as a hit.
        Entity target = entity instanceof PartEntity<?> part ? part.getParent() : entity;
        return target != m_19749_() && super.m_5603_(entity) && (m_19749_() == null || !m_19749_().m_7307_(target));
    }

    public void detonate() {
        // The client never detonates, and an already impacted blast returns early, so repeated
        // calls damage each target only once.
        if (m_9236_().f_46443_ || impacted()) {
            return;
        }
        // Setting IMPACT first makes impacted() true, which is what the early return checks on any
        // later call.
        f_19804_.m_135381_(IMPACT, (int) m_9236_().m_46467_());
        m_20256_(Vec3.f_82478_);
        Entity owner = m_19749_();
        // Player blasts scale the requested radius from 12 at charge 0 to 40 at charge 1; charge
        // 0.5 asks for 26. Non-player blasts ask for 40. ThrudheimTerrain.damageRadius turns the
        // request into the radius used below.
        double radius = ThrudheimTerrain.damageRadius(
                playerBlast ? 12.0F + 28.0F * charge() : 40.0D);
        float blastPower = playerBlast
                ? 6.0F + 10.0F * charge()
                : ((Number) LegendsConfig.BLAST_POWER.get()).floatValue();
        float blastTerrainRadius = playerBlast
                ? 8.0F + 24.0F * charge()
                : ((Number) LegendsConfig.BLAST_TERRAIN_RADIUS.get()).floatValue();
        // Player damage caps the configured BLAST_DAMAGE at 400 and scales it from 20% to 100%
        // with charge: a config of 500 at charge 0.5 gives 400 * 0.6 = 240.
        double blastDamage = playerBlast
                ? Math.min(400.0D, ((Number) LegendsConfig.BLAST_DAMAGE.get()).doubleValue()) * (0.20D + 0.80D * charge())
                : ((Number) LegendsConfig.BLAST_DAMAGE.get()).doubleValue();
        if (m_9236_() instanceof ServerLevel server) {
            for (Map.Entry<LivingEntity, Double> entry : BlastTargets.nearby(
                    server, m_20191_().m_82400_(radius), m_20182_()).entrySet()) {
                LivingEntity victim = entry.getKey();
                double distance = entry.getValue();
                // Skips the owner, targets accepted by the owner's m_7307_ or by
                // LegendDamage.ally, and anything at or beyond radius. The radius check also keeps
                // the falloff factor above zero.
                if (victim == owner || (owner != null && owner.m_7307_(victim))
                        || (owner instanceof LegendEntity legend && LegendDamage.ally(legend, victim))
                        || distance >= radius) {
                    continue;
                }
                // Damage falls linearly to zero at the edge: 240 at distance 13 of radius 26 deals
                // 120. A LegendEntity with an avatarOwner routes the hit through LegendDamage.hit,
                // credited to that avatar owner. Every other target takes a source built from this
                // blast and the owner, which may be null.
                if (owner instanceof LegendEntity legend && legend.avatarOwner() != null) {
                    LegendDamage.hit(victim, this, legend.avatarOwner(), (float) (blastDamage * (1.0D - distance / radius)));
                } else {
                    victim.m_6469_(m_269291_().m_269036_(this, owner), (float) (blastDamage * (1.0D - distance / radius)));
                }
            }
            // Keeps the base resistance when the state's m_60800_ is below zero or the resistance
            // is at least 1200. Every other resistance is multiplied by BLAST_TERRAIN_SCALE, so
            // resistance 6 with a scale of 0.5 becomes 3.
            ExplosionDamageCalculator noBreakBelowLimit = new ExplosionDamageCalculator() {
                @Override
                public Optional<Float> m_6617_(
                        Explosion explosion, BlockGetter blockGetter, BlockPos pos, BlockState state, FluidState fluidState) {
                    Optional<Float> base = super.m_6617_(explosion, blockGetter, pos, state, fluidState);
                    return base.map(resistance -> state.m_60800_(blockGetter, pos) < 0.0F || resistance.floatValue() >= 1200.0F
                            ? resistance
                            : resistance * ((Number) LegendsConfig.BLAST_TERRAIN_SCALE.get()).floatValue());
                }
            };
            // The explosion is centred on the blast position and uses the power and terrain radius
            // chosen above.
            ThrudheimExplosion.detonate(server, owner,
                    m_269291_().m_269036_(this, owner), m_20182_(), blastPower, blastTerrainRadius, true, false, noBreakBelowLimit);
            if (LegendsConfig.BLAST_BLOCKS.get().booleanValue()) {
                m_20182_();
                ((Number) LegendsConfig.BLAST_TERRAIN_SCALE.get()).floatValue();
            }
            CosmeticParticles.send(server, ParticleTypes.f_123812_, m_20185_(), m_20186_(), m_20189_(), 16, 12.0, 8.0, 12.0, 0.1);
            server.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 12.0F, 0.5F);
            // With no owner the counter is skipped; otherwise it grows by one per detonation.
            if (owner != null) {
                owner.getPersistentData().m_128405_(
                        "NidhoggBlastImpacts",
                        owner.getPersistentData().m_128451_("NidhoggBlastImpacts") + 1);
            }
        }
    }

    @Override
    public AABB m_6921_() {
        // After impact the box is grown by 80 instead of 16.
        return m_20191_().m_82400_(impacted() ? 80.0D : 16.0D);
    }

    @Override
    public boolean m_6783_(double distance) {
        return distance < 262_144.0D;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // IMPACT itself is not saved, only whether the blast had detonated.
        tag.m_128405_("Life", life); tag.m_128379_("Detonated", impacted()); tag.m_128379_("PlayerBlast", playerBlast); tag.m_128350_("Charge", charge());
        AbilityHealth151.save(this, tag);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        life = tag.m_128451_("Life"); playerBlast = tag.m_128471_("PlayerBlast");
        // A missing "Charge" key leaves CHARGE at its 1.0 default; a present one is clamped to
        // 0..1.
        if (tag.m_128441_("Charge")) f_19804_.m_135381_(CHARGE, Math.max(0.0F, Math.min(1.0F, tag.m_128457_("Charge"))));
        // A blast saved after detonating is removed on load rather than resumed, because its
        // impact time was not kept.
        if (tag.m_128471_("Detonated")) { m_146870_(); }
        AbilityHealth151.load(this, tag);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }


    // Ability health data and lifecycle hooks.
    private static final EntityDataAccessor<Float> newera$HP151 = SynchedEntityData.m_135353_(NidhoggBlast.class, EntityDataSerializers.f_135029_);
    /**
     * HP starts at -1 and max at 0 in m_8097_; AbilityHealth151 reads and writes them through
     * newera$hp151, newera$max151 and newera$set151.
     */
    private static final EntityDataAccessor<Float> newera$MAX151 = SynchedEntityData.m_135353_(NidhoggBlast.class, EntityDataSerializers.f_135029_);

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
