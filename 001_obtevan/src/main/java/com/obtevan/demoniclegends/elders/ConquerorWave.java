/*
 * Expanding ring entity that a Mob creates through emit, which sets the owner, origin, damage,
 * push and maximum radius before adding it to the level. Each tick after AbilityHealth151.tick
 * lets it continue, the ring grows toward maxRadius over 32 ticks and is removed once its age
 * reaches 42. Entities inside the ring are damaged and stunned once each, tracked by UUID in the
 * hit set, and every entity caught is shoved outward. Radius and age are synched data so
 * radius(partial) can be evaluated for a fractional tick, while the hit set, damage and push
 * persist only through the saved tag.
 */
package com.obtevan.demoniclegends.elders;

import com.obtevan.demoniclegends.LegendDamage;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.performance.CosmeticParticles;
import com.obtevan.demoniclegends.update19879.AbilityActor151;
import com.obtevan.demoniclegends.update19879.AbilityCleanup151;
import com.obtevan.demoniclegends.update19879.AbilityHealth151;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

public final class ConquerorWave extends Projectile implements AbilityActor151 {
    private static final EntityDataAccessor<Float> RADIUS = SynchedEntityData.m_135353_(ConquerorWave.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> AGE = SynchedEntityData.m_135353_(ConquerorWave.class, EntityDataSerializers.f_135028_);

    /**
     * UUIDs already struck by this wave, so each entity is handled at most once even though it
     * stays inside the growing ring on later ticks.
     */
    private final Set<UUID> hit = new HashSet<>();
    private float damage = 80.0f;
    private float push = 3.0f;

    public ConquerorWave(EntityType<? extends ConquerorWave> type, Level level) {
        super(type, level);
        f_19794_ = true;
        m_20242_(true);
    }

    @Override
    protected void m_8097_() {
        // Seeds the synched values: radius 48 and age 0, plus the ability health pair at -1 and 0
        // for AbilityHealth151 to work with.
        f_19804_.m_135372_(RADIUS, 48.0f);
        f_19804_.m_135372_(AGE, 0);
        m_20088_().m_135372_(newera$HP151, -1f);
        m_20088_().m_135372_(newera$MAX151, 0f);
    }

    public float maxRadius() {
        return f_19804_.m_135370_(RADIUS);
    }

    public int age() {
        return f_19804_.m_135370_(AGE);
    }

    public float radius(float partial) {
        // Linear growth that caps at age 32: with max 48, age 16 and partial 0.5 the radius is 48
        // × 16.5/32 = 24.75.
        return maxRadius() * Math.min(1f, (age() + partial) / 32f);
    }

    public static ConquerorWave emit(Mob owner, Vec3 origin, float maxRadius, float damage, float push) {
        ServerLevel level = (ServerLevel) owner.m_9236_();
        // All configuration is applied before the entity is added to the level.
        ConquerorWave wave = ElderRegistry.WAVE.get().m_20615_(level);
        wave.m_5602_(owner);
        wave.m_146884_(origin);
        wave.damage = damage;
        wave.push = push;
        wave.f_19804_.m_135381_(RADIUS, maxRadius);
        level.m_7967_(wave);
        // The owner gets the sovereign_haki effect for 200 ticks at amplifier 9 each time it emits
        // a wave.
        owner.m_7292_(new MobEffectInstance(MinePieceBridge.effect("sovereign_haki"), 200, 9, false, false));
        // A WARCURY elder gets its own cry and other owners the imu cry; if neither is registered
        // it falls back to the minepiece sound, and with no sound found the wave is silent.
        SoundEvent cry = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("demoniclegends",
                owner instanceof ElderForm form && form.elderKind() == ElderForm.Kind.WARCURY ? "haki_warcury_beast" : "haki_imu"));
        if (cry == null) cry = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("minepiece", "haki_haoshoku"));
        if (cry != null) level.m_6263_(null, origin.f_82479_, origin.f_82480_, origin.f_82481_, cry, SoundSource.HOSTILE, 5f, 0.65f);
        return wave;
    }

    @Override
    public void m_8119_() {
        if (!AbilityHealth151.tick(this)) return;
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        int next = age();
        // Age 42 ends the wave, 10 ticks after the radius stopped growing at 32.
        if (next >= 42) {
            m_146870_();
            return;
        }
        // Without a Mob owner nothing is hit, but age still advances below, so the wave still
        // expires.
        if (m_19749_() instanceof Mob owner) {
            // Uses next + 1 so the damage ring matches the age about to be stored; with max 48 and
            // next 15 it is 48 × 16/32 = 24.
            double radius = maxRadius() * Math.min(1.0, (next + 1) / 32.0);
            Vec3 center = m_20182_();
            AABB box = new AABB(center, center).m_82400_(radius);
            int scanned = 0;
            for (Entity entity : m_9236_().m_45933_(owner, box)) {
                // At most 512 entities are examined per tick; any beyond that are not considered
                // on this tick.
                if (scanned++ >= 512) break;
                Vec3 approximate = entity.m_20191_().m_82399_().m_82546_(center);
                // Distance is from the centre of each entity's bounding box, not its nearest edge,
                // so a large entity can touch the ring before counting as inside.
                if (approximate.m_82553_() > radius || hit.contains(entity.m_20148_()) || ElderCombat.ally(owner, entity)) continue;
                hit.add(entity.m_20148_());
                if (entity instanceof LivingEntity living) {
                    LegendDamage.hit(living, this, owner, damage);
                    living.m_7292_(new MobEffectInstance(MinePieceBridge.effect("stun"), 60, 0, false, true));
                    // Counts living victims on the owner's persistent data, one per entity struck.
                    owner.getPersistentData().m_128405_("ElderConquerorHits", owner.getPersistentData().m_128451_("ElderConquerorHits") + 1);
                }
                // Horizontal direction only (y zeroed) scaled to push, and the vertical kick is a
                // fixed 0.85; non-living entities are shoved too but never damaged.
                Vec3 blast = approximate.m_82542_(1, 0, 1).m_82541_().m_82490_(push);
                entity.m_5997_(blast.f_82479_, 0.85, blast.f_82481_);
                entity.f_19812_ = true;
            }
            // Particles are sent on ages 0, 4, 8 and so on, spread in proportion to the current
            // radius.
            if (next % 4 == 0) CosmeticParticles.send((ServerLevel) m_9236_(), ParticleTypes.f_123777_,
                    center.f_82479_, center.f_82480_, center.f_82481_, 12, radius * 0.4, 2.0, radius * 0.4, 0.04);
        }
        f_19804_.m_135381_(AGE, next + 1);
    }

    @Override
    public AABB m_6921_() {
        // Bounds are widened by the full maximum radius plus 12, so the ring is covered at any
        // stage of growth.
        return m_20191_().m_82400_(maxRadius() + 12f);
    }

    @Override
    public boolean m_6783_(double sq) {
        // Accepts squared distances below 512 × 512, that is, within 512 blocks.
        return sq < 512.0 * 512.0;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128350_("Radius", maxRadius());
        tag.m_128350_("Damage", damage);
        tag.m_128350_("Push", push);
        tag.m_128405_("Age", age());
        ListTag list = new ListTag();
        // The hit set is stored so a reloaded wave does not strike the same entities again.
        for (UUID id : hit) list.add(StringTag.m_129297_(id.toString()));
        tag.m_128365_("Hit", list);
        AbilityHealth151.save(this, tag);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        f_19804_.m_135381_(RADIUS, tag.m_128457_("Radius"));
        f_19804_.m_135381_(AGE, tag.m_128451_("Age"));
        damage = tag.m_128457_("Damage");
        push = tag.m_128457_("Push");
        // Type 8 selects string entries; an entry that fails to parse as a UUID is skipped rather
        // than aborting the load.
        for (Tag item : tag.m_128437_("Hit", 8)) {
            try { hit.add(UUID.fromString(item.m_7916_())); } catch (IllegalArgumentException ignored) {}
        }
        AbilityHealth151.load(this, tag);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    private static final EntityDataAccessor<Float> newera$HP151 = SynchedEntityData.m_135353_(ConquerorWave.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> newera$MAX151 = SynchedEntityData.m_135353_(ConquerorWave.class, EntityDataSerializers.f_135029_);

    @Override public float newera$hp151() { return this.m_20088_().m_135370_(newera$HP151); }
    @Override public float newera$max151() { return this.m_20088_().m_135370_(newera$MAX151); }
    @Override public void newera$set151(float health, float cap) { this.m_20088_().m_135381_(newera$HP151, health); this.m_20088_().m_135381_(newera$MAX151, cap); }
    @Override public net.minecraft.world.entity.Entity newera$owner151() { return this.m_19749_(); }
    @Override public int newera$variant151() { return 0; }
    @Override public void newera$break151() { AbilityCleanup151.destroy(this); }
    /**
     * Damage to the wave itself is handled by AbilityHealth151.
     */
    @Override public boolean m_6469_(DamageSource source, float amount) { return AbilityHealth151.hurt(this, source, amount); }
    @Override public boolean m_6087_() { return AbilityHealth151.pickable(this); }
}
