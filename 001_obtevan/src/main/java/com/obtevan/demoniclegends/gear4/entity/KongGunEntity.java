/*
 * Drives a longer-lived punch that follows its owner. Each tick it copies the owner's yaw and
 * pitch, sits at one fixed offset beside and behind the owner, and reaches out along the look
 * vector by a per-tick distance. On the server it counts ticks and hits each living entity in a
 * box grown by 1.7 once during ticks 2–5, for 60 damage and strong knockback. It removes itself
 * after MAX_LIFETIME ticks or once the owner is gone or dead. Only the owner id goes in the spawn
 * buffer, and health values live in synced data.
 */
package com.obtevan.demoniclegends.gear4.entity;

import com.obtevan.demoniclegends.gear4.Gear4Support;
import com.obtevan.demoniclegends.performance.CosmeticParticles;
import com.obtevan.demoniclegends.update19879.AbilityActor151;
import com.obtevan.demoniclegends.update19879.AbilityCleanup151;
import com.obtevan.demoniclegends.update19879.AbilityHealth151;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class KongGunEntity extends Entity implements GeoEntity, IEntityAdditionalSpawnData, AbilityActor151 {

    /**
     * GeckoLib animation state, returned by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * UUIDs already hit; never cleared, so each target takes damage at most once across the
     * four-tick window.
     */
    private final Set<UUID> hitEntities = new HashSet<>();
    private Entity owner;
    /**
     * Owner's runtime id or -1; filled by setOwner or readSpawnData and reset to -1 on load.
     */
    private int ownerId = -1;
    /**
     * Server tick count, read for the extension before this tick's increment and for hits and
     * despawn after it.
     */
    private int ticksAlive = 0;

    // Lifetime in ticks.
    public static final int MAX_LIFETIME = 10;

    public static final double LOCAL_SIDE = -1.05;
    public static final double LOCAL_HEIGHT = 1.58;
    public static final double LOCAL_FORWARD = -0.65;

    public static final double PIVOX_Y = 1.58;
    public static final double PIVOT_Z = -0.65;

    // Extension (blocks along the owner's look direction) per tick; later ticks use 0.5.
    public static final double[] EXTENSION_STEPS = {1.0, 3.6, 9.0, 14.0, 14.0, 10.4, 7.0, 4.0, 1.0, 1.0};

    public KongGunEntity(EntityType<? extends Entity> entityType, Level level) {
        super(entityType, level);
        this.f_19794_ = true;
    }

    /**
     * Records the id next to the reference so the spawn buffer and getOwner can use it; a null
     * owner keeps the previous id.
     */
    public void setOwner(Entity owner) {
        this.owner = owner;
        if (owner != null) this.ownerId = owner.m_19879_();
        Gear4Support.bindOwner(this, owner);
    }

    /**
     * Lazily resolves the owner from ownerId when only the id is known, as after readSpawnData.
     * If that yields null, the lookup is retried on the next call.
     */
    public Entity getOwner() {
        if (this.owner == null && this.ownerId != -1) {
            this.owner = m_9236_().m_6815_(this.ownerId);
        }
        return this.owner;
    }

    @Override
    protected void m_8097_() {
        // Only the AbilityActor151 health pair needs defaults here: -1 health, 0 max.
        this.m_20088_().m_135372_(newera$HP151, -1.0F);
        this.m_20088_().m_135372_(newera$MAX151, 0.0F);
    }

    @Override
    public void writeSpawnData(FriendlyByteBuf buffer) {
        // Sole spawn field: the live owner's id, else the stored ownerId, which may be -1.
        buffer.writeInt(this.owner != null ? this.owner.m_19879_() : this.ownerId);
    }

    @Override
    public void readSpawnData(FriendlyByteBuf buffer) {
        this.ownerId = buffer.readInt();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // The id is stored, though loading resets it.
        tag.m_128405_("ownerId", this.ownerId);
        AbilityHealth151.save(this,tag);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Runtime entity ids are reassigned on reload, so the stored id is not used to restore
        // the owner.
        this.ownerId = -1;
        AbilityHealth151.load(this,tag);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Forge's spawning packet carries writeSpawnData's buffer to the client.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public void m_8119_() {
        // A false result from AbilityHealth151.tick skips the whole tick.
        if (!AbilityHealth151.tick(this)) return;
        // ticksAlive takes Gear4Support.clientClock's result before any use.
        ticksAlive = Gear4Support.clientClock(this, ticksAlive);
        super.m_8119_();
        Entity entity = Gear4Support.resolveOwner(getOwner(), this);

        if (entity == null || !entity.m_6084_()) {
            // Despawn if owner is gone
            if (!m_9236_().m_5776_()) this.m_146870_();
            return;
        }

        // Emission position: side -2.1, height 3.16, forward -1.3 relative to the owner
        float yaw = entity.m_146908_();
        float pitch = entity.m_146909_();

        // Matches the owner's facing so the model turns with it.
        this.m_146922_(yaw);
        this.m_146926_(pitch);

        double yawRad = Math.toRadians(yaw);
        double cos = Math.cos(yawRad);
        double sin = Math.sin(yawRad);

        // Both are zero, so the pitch rotation below adds nothing: the offset stays at height 3.16
        // and forward -1.3 at any pitch.
        double dy_pivotLocal = 0.0D;
        double dz_pivotLocal = 0.0D;

        // Counts 0–9 take the steps in order, out to 14.0 for counts 3 and 4 and back to 1.0 at
        // the end; other counts use 0.5.
        double extension = (ticksAlive >= 0 && ticksAlive < EXTENSION_STEPS.length) 
                          ? EXTENSION_STEPS[ticksAlive] : 0.5;

        net.minecraft.world.phys.Vec3 look = entity.m_20154_();

        double pitchRad = Math.toRadians(pitch);
        double rotDy = dy_pivotLocal * Math.cos(pitchRad) - dz_pivotLocal * Math.sin(pitchRad);
        double rotDz = dy_pivotLocal * Math.sin(pitchRad) + dz_pivotLocal * Math.cos(pitchRad);
        double offsetY = 3.16 + rotDy;
        double forward = -1.3 + rotDz;

        // X/Z: yaw rotation of the side and forward offsets
        double offsetX = -sin * forward + cos * -2.1;
        // With yaw 0 this gives X -2.1 and Z -1.3; with yaw 90 (cos 0, sin 1), X is 1.3 and Z is
        // -2.1.
        double offsetZ =  cos * forward + sin * -2.1;

        // Extension is along the player's look direction (so the gun barrel physically pushes forward)
        this.m_6034_(
                entity.m_20185_() + offsetX + look.f_82479_ * extension,
                entity.m_20186_() + offsetY + look.f_82480_ * extension,
                entity.m_20189_() + offsetZ + look.f_82481_ * extension);

        if (!m_9236_().m_5776_()) {
            // Incremented after positioning, so hits start on the second server tick and the
            // entity is removed on the tenth.
            ticksAlive++;
            ServerLevel serverLevel = (ServerLevel) m_9236_();

            // Hit window: ticks 2–5, each target is hit at most once.
            if (ticksAlive >= 2 && ticksAlive <= 5) {
                // The entity's box grown by 1.7 on every side.
                AABB hitBox = this.m_20191_().m_82377_(1.7, 1.7, 1.7);
                for (LivingEntity target : m_9236_().m_45976_(LivingEntity.class, hitBox)) {
                    // The owner and dead entities are skipped before their UUID is recorded.
                    if (target == entity || !target.m_6084_()) continue;
                    if (hitEntities.contains(target.m_20148_())) continue;

                    hitEntities.add(target.m_20148_());
                    DamageSource damageSource = entity != null
                            ? m_9236_().m_269111_().m_269525_(this, entity)
                            : m_9236_().m_269111_().m_269387_();
                    // A fixed 60 damage through the target's own hurt handling.
                    target.m_6469_(damageSource, 60f);
                    // Knockback along the horizontal look components scaled by 1.8, plus 0.45
                    // upward.
                    target.m_5997_(look.f_82479_ * 1.8, 0.45, look.f_82481_ * 1.8);
                    spawnHitParticles(serverLevel, target);
                    SoundEvent hit = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("minepiece", "strong_hit"));
                    // Vanilla fallback when minepiece:strong_hit is not registered.
                    if (hit == null) hit = SoundEvents.f_12317_;
                    // At the entity's position, volume 1.4, pitch random in [0.85, 1.05).
                    m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                            hit, SoundSource.PLAYERS, 1.4f,
                            0.85f + (float)(Math.random() * 0.2));
                }
            }

            // Despawn once the lifetime is over.
            if (ticksAlive >= MAX_LIFETIME) {
                this.m_146870_();
            }
        }
    }

    /**
     * Centred on this entity, not the target. Each modded type has its own try block, so a missing
     * type skips only its burst, and it is sent only if the registry value is a ParticleOptions;
     * the vanilla burst is always sent.
     */
    private void spawnHitParticles(ServerLevel level, LivingEntity target) {
        double x = m_20185_(), y = m_20186_(), z = m_20189_();
        try {
            var poof = ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("minepiece", "particle_thunder_black"));
            if (poof instanceof ParticleOptions options) CosmeticParticles.send(level, options, x, y, z, 16, 0.45, 0.45, 0.45, 0.1);
        } catch (Throwable ignored) {}
        try {
            var spark = ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("minepiece", "particle_shock_hit"));
            if (spark instanceof ParticleOptions options) CosmeticParticles.send(level, options, x, y, z, 6, 0.25, 0.25, 0.25, 0.03);
        } catch (Throwable ignored) {}
        try {
            var ring = ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("minepiece", "particle_shockwave"));
            if (ring instanceof ParticleOptions options) CosmeticParticles.send(level, options, x, y, z, 2, 0.1, 0.1, 0.1, 0.0);
        } catch (Throwable ignored) {}
        CosmeticParticles.send(level, ParticleTypes.f_123796_, x, y, z, 14, 0.35, 0.35, 0.35, 0.06);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller whose handler always returns CONTINUE.
        controllers.add(new AnimationController<>(this, "controller", 0, state -> PlayState.CONTINUE));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Synced health pair for AbilityActor151, defaulted in m_8097_.
     */
    private static final EntityDataAccessor<Float> newera$HP151 = SynchedEntityData.m_135353_(KongGunEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> newera$MAX151 = SynchedEntityData.m_135353_(KongGunEntity.class, EntityDataSerializers.f_135029_);
    @Override public float newera$hp151() { return this.m_20088_().m_135370_(newera$HP151); }
    @Override public float newera$max151() { return this.m_20088_().m_135370_(newera$MAX151); }
    @Override public void newera$set151(float hp, float max) { this.m_20088_().m_135381_(newera$HP151, hp); this.m_20088_().m_135381_(newera$MAX151, max); }
    @Override public Entity newera$owner151() { return getOwner(); }
    @Override public int newera$variant151() { return 0; }
    /**
     * Breaking is delegated to AbilityCleanup151.destroy.
     */
    @Override public void newera$break151() { AbilityCleanup151.destroy(this); }
    /**
     * Damage taken is routed to AbilityHealth151.
     */
    @Override public boolean m_6469_(DamageSource source, float amount) { return AbilityHealth151.hurt(this, source, amount); }
    /**
     * Pickability is decided by AbilityHealth151.
     */
    @Override public boolean m_6087_() { return AbilityHealth151.pickable(this); }
}
