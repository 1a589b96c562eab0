/*
 * Drives a short-lived punch that follows its owner. Each tick it copies the owner's yaw and
 * pitch, places itself at one of six socket points rotated into world space, and pushes outward
 * along the owner's look vector by a per-tick distance that rises and then falls. On the server it
 * counts ticks and strikes each living entity in a slightly enlarged box once during the early hit
 * window, with hit effects. It removes itself after MAX_LIFETIME ticks, or as soon as the owner is
 * missing or dead. Arm, socket and health values live in synced data, and the owner id travels in
 * the spawn buffer for getOwner to resolve.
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

public class KongFistEntity extends Entity implements GeoEntity, IEntityAdditionalSpawnData, AbilityActor151 {

    /**
     * Synced arm flag, defaulting to false in m_8097_ and also carried in the spawn buffer.
     */
    private static final EntityDataAccessor<Boolean> IS_LEFT =
            SynchedEntityData.m_135353_(KongFistEntity.class, EntityDataSerializers.f_135035_);

    // Index of the socket this fist punches from (0–5).
    private static final EntityDataAccessor<Integer> SOCKET_INDEX =
            SynchedEntityData.m_135353_(KongFistEntity.class, EntityDataSerializers.f_135028_);

    /**
     * GeckoLib animation state for this entity, handed out by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * UUIDs of targets already struck; never cleared, so a target is damaged at most once in this
     * fist's life even though the hit window spans two ticks.
     */
    private final Set<UUID> hitEntities = new HashSet<>();
    /**
     * Live owner reference; on the client it stays null until getOwner resolves ownerId.
     */
    private Entity owner;
    /**
     * Owner's runtime entity id, -1 meaning unknown; set by setOwner and readSpawnData and reset
     * to -1 when loading from a tag.
     */
    private int ownerId = -1;
    /**
     * Server tick count; the position code reads it before this tick's increment, the hit window
     * and despawn check read it after.
     */
    private int ticksAlive = 0;

    /**
     * Lifetime in ticks.
     */
    public static final int MAX_LIFETIME = 5;

    // Per-socket emission coordinates in model space.
    public static final double[][] SOCKET_COORDS = new double[][]{
            {1.52,  2.76, -0.44},
            {2.52,  2.74, -0.40},
            {3.52,  2.72, -0.36},
            {-1.44, 2.76, -0.44},
            {-2.44, 2.74, -0.52},
            {-3.44, 2.72, -0.60},
    };

    public static final double PIVOT_Y = 1.375;
    public static final double PIVOT_Z = -0.22;

    // Extension (blocks along the owner's look direction).
    // Index i states how far outward the fist sits during tick i; later ticks use 0.4.
    public static final double[] EXTENSION_STEPS = {1.6, 8.0, 14.0, 9.0, 3.0};

    public KongFistEntity(EntityType<? extends Entity> entityType, Level level) {
        super(entityType, level);
        this.f_19794_ = true;
    }

    /**
     * Keeps both the reference and its id, so writeSpawnData can send the id and getOwner can fall
     * back on it; a null owner leaves any earlier id in place.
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
        // Defaults: right arm (false), socket 0, and -1 health with 0 max for the AbilityActor151
        // values; every accessor the getters read has to be defined here.
        this.f_19804_.m_135372_(IS_LEFT, false);
        this.f_19804_.m_135372_(SOCKET_INDEX, 0);
        this.m_20088_().m_135372_(newera$HP151, -1.0F);
        this.m_20088_().m_135372_(newera$MAX151, 0.0F);
    }

    public boolean isLeftArm() { return this.f_19804_.m_135370_(IS_LEFT); }

    public void setLeftArm(boolean left) { this.f_19804_.m_135381_(IS_LEFT, left); }

    /** 0–5: which socket this fist punches from. */
    public int getSocketIndex() { return this.f_19804_.m_135370_(SOCKET_INDEX); }

    /**
     * Clamps into 0–5 so SOCKET_COORDS[socket] in the tick stays in range: 7 becomes 5 and -2
     * becomes 0.
     */
    public void setSocketIndex(int socketIndex) {
        this.f_19804_.m_135381_(SOCKET_INDEX, Math.max(0, Math.min(5, socketIndex)));
    }

    @Override
    public void writeSpawnData(FriendlyByteBuf buffer) {
        // Order must match readSpawnData: arm flag, socket, owner id. The id comes from the live
        // owner when known, else the stored ownerId, which may be -1.
        buffer.writeBoolean(isLeftArm());
        buffer.writeInt(getSocketIndex());
        buffer.writeInt(this.owner != null ? this.owner.m_19879_() : this.ownerId);
    }

    @Override
    public void readSpawnData(FriendlyByteBuf buffer) {
        setLeftArm(buffer.readBoolean());
        // Goes through the clamping setter, so an out-of-range index from the buffer still lands
        // in 0–5.
        setSocketIndex(buffer.readInt());
        this.ownerId = buffer.readInt();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // The owner id is written, but loading ignores it.
        tag.m_128379_("isLeft", isLeftArm());
        tag.m_128405_("socketIndex", getSocketIndex());
        tag.m_128405_("ownerId", this.ownerId);
        AbilityHealth151.save(this,tag);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        setLeftArm(tag.m_128471_("isLeft"));
        setSocketIndex(tag.m_128451_("socketIndex"));
        // Runtime entity ids are session-specific, so a stored id cannot name the owner again.
        this.ownerId = -1;
        AbilityHealth151.load(this,tag);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // The Forge spawning packet is what carries writeSpawnData's buffer to the client.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public void m_8119_() {
        // When AbilityHealth151.tick returns false, the rest of the tick, including the base
        // entity tick, is skipped.
        if (!AbilityHealth151.tick(this)) return;
        // ticksAlive is replaced by Gear4Support.clientClock's result before anything below reads
        // it.
        ticksAlive = Gear4Support.clientClock(this, ticksAlive);
        super.m_8119_();
        Entity entity = Gear4Support.resolveOwner(getOwner(), this);

        // Only the server removes the entity; the client just stops updating until the removal
        // reaches it.
        if (entity == null || !entity.m_6084_()) {
            if (!m_9236_().m_5776_()) this.m_146870_();
            return;
        }

        // Per-socket model-space emission position.
        int socket = getSocketIndex();
        // Each row supplies the side (x), height (y) and forward (z) offsets; the clamp in
        // setSocketIndex keeps this lookup in bounds.
        double[] sc = SOCKET_COORDS[socket];
        double sx = sc[0];
        double sy = sc[1];
        double sz = sc[2];

        float yaw   = entity.m_146908_();
        float pitch = entity.m_146909_();

        // Copies the owner's facing so the model turns with it.
        this.m_146922_(yaw);
        this.m_146926_(pitch);

        double yawRad = Math.toRadians(yaw);
        double cos = Math.cos(yawRad);
        double sin = Math.sin(yawRad);

        // Socket offset relative to the pitch pivot at y 2.75, z -0.44.
        double dy_pivotLocal = sy - 2.75;
        double dz_pivotLocal = sz - (-0.44);

        // Counts 0–4 take the steps in order (1.6, 8.0, 14.0, 9.0, 3.0); any other count uses 0.4.
        double extension = (ticksAlive >= 0 && ticksAlive < EXTENSION_STEPS.length)
                ? EXTENSION_STEPS[ticksAlive] : 0.4;

        net.minecraft.world.phys.Vec3 look = entity.m_20154_();

        // Pitch-rotate the socket position around the pivot
        double pitchRad = Math.toRadians(pitch);
        // Rotates the (dy, dz) offset in the y–z plane by the pitch. For socket 0 the offset is
        // (0.01, 0.0), so at pitch 0 this yields offsetY 2.76 and forward -0.44, the socket's own
        // height and depth.
        double rotDy = dy_pivotLocal * Math.cos(pitchRad) - dz_pivotLocal * Math.sin(pitchRad);
        double rotDz = dy_pivotLocal * Math.sin(pitchRad) + dz_pivotLocal * Math.cos(pitchRad);
        double offsetY = 2.75 + rotDy;
        double forward = -0.44 + rotDz;

        // X/Z: yaw rotation of the side offset and the pitched forward offset
        double offsetX = -sin * forward + cos * sx;
        // With yaw 0 (cos 1, sin 0), X gets the side offset and Z the forward one; with yaw 90
        // (cos 0, sin 1), X becomes -forward and Z the side offset.
        double offsetZ =  cos * forward + sin * sx;

        // Extension is along the player's look direction (so the fist punches toward the cursor).
        this.m_6034_(
                entity.m_20185_() + offsetX + look.f_82479_ * extension,
                entity.m_20186_() + offsetY + look.f_82480_ * extension,
                entity.m_20189_() + offsetZ + look.f_82481_ * extension);

        // Counting, hits and despawn run only on the server, where the level can be cast to
        // ServerLevel.
        if (!m_9236_().m_5776_()) {
            // Incremented after positioning, so the first server tick already counts as 1 and
            // falls inside the hit window.
            ticksAlive++;
            ServerLevel serverLevel = (ServerLevel) m_9236_();

            // Hit window: ticks 1–2, each target is hit at most once.
            if (ticksAlive >= 1 && ticksAlive <= 2) {
                // The fist's own box grown by 0.8 on every side.
                AABB hitBox = this.m_20191_().m_82377_(0.8, 0.8, 0.8);
                for (LivingEntity target : m_9236_().m_45976_(LivingEntity.class, hitBox)) {
                    // The owner and dead entities are skipped before their UUID is recorded, so
                    // they are not marked as hit.
                    if (target == entity || !target.m_6084_()) continue;
                    if (hitEntities.contains(target.m_20148_())) continue;

                    hitEntities.add(target.m_20148_());
                    DamageSource damageSource = entity != null
                            ? m_9236_().m_269111_().m_269525_(this, entity)
                            : m_9236_().m_269111_().m_269387_();
                    // A fixed 30 damage through the target's own hurt handling.
                    target.m_6469_(damageSource, 30f);
                    // Knockback along the horizontal look components scaled by 0.8, with a fixed
                    // 0.25 upward.
                    target.m_5997_(look.f_82479_ * 0.8, 0.25, look.f_82481_ * 0.8);
                    spawnHitParticles(serverLevel, target);
                    SoundEvent hit = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("minepiece", "strong_hit"));
                    // Falls back to a vanilla sound when the minepiece:strong_hit event is not
                    // registered.
                    if (hit == null) hit = SoundEvents.f_12317_;
                    // Played at the fist's position, volume 1.2, pitch random in [0.9, 1.2).
                    m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                            hit, SoundSource.PLAYERS, 1.2f,
                            0.9f + (float)(Math.random() * 0.3));
                }
            }

            // Despawn once the lifetime is over.
            if (ticksAlive >= MAX_LIFETIME) this.m_146870_();
        }
    }

    /**
     * Particles are centred on the fist, not the target. Each modded type is looked up in its own
     * try block, so a missing or failing type skips only that effect, and it is sent only when the
     * registry value is itself a ParticleOptions; the final vanilla burst is always sent.
     */
    private void spawnHitParticles(ServerLevel level, LivingEntity target) {
        double x = m_20185_(), y = m_20186_(), z = m_20189_();
        try {
            var poof = ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("minepiece", "particle_thunder_black"));
            if (poof instanceof ParticleOptions options) CosmeticParticles.send(level, options, x, y, z, 10, 0.35, 0.35, 0.35, 0.08);
        } catch (Throwable ignored) {}
        try {
            var spark = ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("minepiece", "particle_shock_hit"));
            if (spark instanceof ParticleOptions options) CosmeticParticles.send(level, options, x, y, z, 4, 0.2, 0.2, 0.2, 0.02);
        } catch (Throwable ignored) {}
        try {
            var ring = ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("minepiece", "particle_shockwave"));
            if (ring instanceof ParticleOptions options) CosmeticParticles.send(level, options, x, y, z, 1, 0.1, 0.1, 0.1, 0.0);
        } catch (Throwable ignored) {}
        CosmeticParticles.send(level, ParticleTypes.f_123796_, x, y, z, 8, 0.25, 0.25, 0.25, 0.05);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One controller whose handler always returns CONTINUE without setting an animation.
        controllers.add(new AnimationController<>(this, "controller", 0, state -> PlayState.CONTINUE));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Health and max-health values for AbilityActor151, defined in m_8097_ as -1 and 0.
     */
    private static final EntityDataAccessor<Float> newera$HP151 = SynchedEntityData.m_135353_(KongFistEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> newera$MAX151 = SynchedEntityData.m_135353_(KongFistEntity.class, EntityDataSerializers.f_135029_);
    @Override public float newera$hp151() { return this.m_20088_().m_135370_(newera$HP151); }
    @Override public float newera$max151() { return this.m_20088_().m_135370_(newera$MAX151); }
    /**
     * Writes both synced values together.
     */
    @Override public void newera$set151(float hp, float max) { this.m_20088_().m_135381_(newera$HP151, hp); this.m_20088_().m_135381_(newera$MAX151, max); }
    @Override public Entity newera$owner151() { return getOwner(); }
    @Override public int newera$variant151() { return 0; }
    /**
     * Breaking is delegated to AbilityCleanup151.destroy.
     */
    @Override public void newera$break151() { AbilityCleanup151.destroy(this); }
    /**
     * Incoming damage is handed to AbilityHealth151 rather than the base entity handling.
     */
    @Override public boolean m_6469_(DamageSource source, float amount) { return AbilityHealth151.hurt(this, source, amount); }
    /**
     * Whether the entity can be picked is decided by AbilityHealth151.
     */
    @Override public boolean m_6087_() { return AbilityHealth151.pickable(this); }
}
