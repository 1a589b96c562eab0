/*
 * Spawns a short-lived fist hitbox that rides along with its owner for a few ticks, pushing out
 * along the owner's look direction and damaging living entities it touches. While an owner is
 * found, each tick places it from one of six socket offsets, turned by the owner's pitch and yaw,
 * plus a per-tick forward extension from EXTENSION_STEPS. Only the server advances ticksAlive,
 * deals damage on its first two ticks and removes the entity once MAX_LIFETIME is reached. Arm
 * side and socket index are synced data, and the owner reaches clients as a runtime id in the
 * spawn data.
 */
package com.obtevan.demoniclegends.gear4.entity;

import com.obtevan.demoniclegends.gear4.Gear4Support;
import com.obtevan.demoniclegends.performance.CosmeticParticles;

import java.util.HashSet;
import java.util.List;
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
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class KongFistEntity extends Entity implements GeoEntity, IEntityAdditionalSpawnData {

    /**
     * Synced to clients and given the default false when the entity's data is defined below.
     */
    private static final EntityDataAccessor<Boolean> IS_LEFT =
            SynchedEntityData.m_135353_(KongFistEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Synced socket number, kept within 0..5 by setSocketIndex; it picks the row of SOCKET_COORDS
     * used when placing the fist.
     */
    private static final EntityDataAccessor<Integer> SOCKET_INDEX =
            SynchedEntityData.m_135353_(KongFistEntity.class, EntityDataSerializers.f_135028_);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * UUIDs already damaged; damage spans two ticks, so a target still inside the box on the
     * second tick is skipped rather than hit again.
     */
    private final Set<UUID> hitEntities = new HashSet<>();

    private Entity owner;
    /**
     * Runtime id of the owner; -1 means unknown, which makes getOwner skip the lookup.
     */
    private int ownerId = -1;
    /**
     * Drives both the extension table and the hit window; only the server increments it, once per
     * tick, after positioning.
     */
    private int ticksAlive = 0;

    /**
     * Starting from 0, the fifth server tick raises ticksAlive to 5 and the fist is discarded.
     */
    public static final int MAX_LIFETIME = 5;

    // Socket offsets [side, height, forward] for sockets 0..5
    public static final double[][] SOCKET_COORDS = {
        { 1.52,  2.76, -0.44},  // 0
        { 2.52,  2.74, -0.40},  // 1
        { 3.52,  2.72, -0.36},  // 2
        {-1.44,  2.76, -0.44},  // 3
        {-2.44,  2.74, -0.52},  // 4
        {-3.44,  2.72, -0.60},  // 5
    };

    public static final double PIVOT_Y  = 1.375;
    public static final double PIVOT_Z  = -0.22;

    // Forward extension along the look vector, indexed by tick.
    public static final double[] EXTENSION_STEPS = {1.6, 8.0, 14.0, 9.0, 3.0};

    public KongFistEntity(EntityType<? extends Entity> type, Level level) {
        super(type, level);
        // Sets the entity's no-physics flag, since its position is assigned directly every tick
        // instead of being moved by collisions.
        this.f_19794_ = true;
    }

    /**
     * Keeps both the reference and its runtime id so the id can go into spawn data; a null owner
     * leaves the previous id untouched.
     */
    public void setOwner(Entity owner) {
        this.owner = owner;
        if (owner != null) {
            this.ownerId = owner.m_19879_();
        }
        Gear4Support.bindOwner(this, owner);
    }

    /**
     * Resolves the owner lazily from ownerId in the current level and caches it; it returns null
     * when the id is -1 or the lookup fails, and the next call tries again.
     */
    public Entity getOwner() {
        if (owner == null && ownerId != -1) {
            owner = m_9236_().m_6815_(ownerId);
        }
        return owner;
    }

    @Override
    protected void m_8097_() {
        // Defaults are registered here, before any setter below can write these keys.
        this.f_19804_.m_135372_(IS_LEFT, false);
        this.f_19804_.m_135372_(SOCKET_INDEX, 0);
    }

    public boolean isLeftArm() {
        return this.f_19804_.m_135370_(IS_LEFT);
    }

    public void setLeftArm(boolean left) {
        this.f_19804_.m_135381_(IS_LEFT, left);
    }

    public int getSocketIndex() {
        return this.f_19804_.m_135370_(SOCKET_INDEX);
    }

    public void setSocketIndex(int index) {
        // Clamps to a valid row of SOCKET_COORDS: 9 becomes 5 and -3 becomes 0, so a bad value
        // from the network or save data cannot index out of bounds.
        this.f_19804_.m_135381_(SOCKET_INDEX, Math.max(0, Math.min(SOCKET_COORDS.length - 1, index)));
    }

    @Override
    public void writeSpawnData(FriendlyByteBuf buffer) {
        // The write order boolean, int, int must match the read order in readSpawnData.
        buffer.writeBoolean(isLeftArm());
        buffer.writeInt(getSocketIndex());
        // Prefers the live owner's id and falls back to the stored id, which may be -1.
        buffer.writeInt(owner != null ? owner.m_19879_() : ownerId);
    }

    @Override
    public void readSpawnData(FriendlyByteBuf buffer) {
        setLeftArm(buffer.readBoolean());
        setSocketIndex(buffer.readInt());
        // The client gets only the id; getOwner turns it into an entity when first needed.
        ownerId = buffer.readInt();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128379_("isLeft", isLeftArm());
        tag.m_128405_("socketIndex", getSocketIndex());
        tag.m_128405_("ownerId", ownerId);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        setLeftArm(tag.m_128471_("isLeft"));
        setSocketIndex(tag.m_128451_("socketIndex"));
        // Runtime entity ids are session-specific; Gear4Support.resolveOwner finds the owner by UUID.
        ownerId = -1;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public void m_8119_() {
        ticksAlive = Gear4Support.clientClock(this, ticksAlive);

        super.m_8119_();

        Entity owner = Gear4Support.resolveOwner(getOwner(), this);
        // Without a living owner the server removes the fist; the client only stops updating for
        // this tick and waits for the server's removal.
        if (owner == null || !owner.m_6084_()) {
            if (!m_9236_().m_5776_()) {
                this.m_146870_();
            }
            return;
        }

        // Socket that determines position on the bone
        int si = getSocketIndex();
        double[] socket = SOCKET_COORDS[si];
        double socketX = socket[0], socketY = socket[1], socketZ = socket[2];

        // ── Follow player ─────────────────────────────────────────────────
        float yaw   = owner.m_146908_();
        float pitch = owner.m_146909_();
        this.m_146922_(yaw);
        this.m_146926_(pitch);

        // m10/m11 give the horizontal sideways axis and m00/m01 the forward axis; at yaw 0 they
        // are (1,0) and (0,1), so socketX moves along +X and finalZ along +Z.
        double yRad = Math.toRadians(yaw);
        double m00 = -Math.sin(yRad), m01 = Math.cos(yRad);
        double m10 =  Math.cos(yRad), m11 = Math.sin(yRad);

        // ticksAlive is read before the server increments it, so the first server tick uses 1.6,
        // the second 8.0, and so on; the 0.4 fallback covers any counter outside 0..4.
        double ext = (ticksAlive >= 0 && ticksAlive < EXTENSION_STEPS.length)
                ? EXTENSION_STEPS[ticksAlive] : 0.4;
        Vec3 look = owner.m_20154_();

        // Offset of the socket from the rotation pivot at height 2.75, forward -0.44
        double offY = socketY - 2.75;
        // Example: socket 5 gives offY = 2.72 - 2.75 = -0.03 and offZ = -0.60 + 0.44 = -0.16.
        double offZ = socketZ - -0.44;

        // Apply pitch rotation to the offY, offZ (rotate around local X axis)
        double pRad = Math.toRadians(pitch);
        // Rotates the offset pair by the pitch angle; at pitch 0 it passes through unchanged, and
        // at pitch 90 the socket 5 pair (-0.03, -0.16) becomes (0.16, -0.03).
        double rotOffsetY = offY * Math.cos(pRad) - offZ * Math.sin(pRad);
        double rotOffsetZ = offY * Math.sin(pRad) + offZ * Math.cos(pRad);

        // Adding the pivot back means socket 0 at pitch 0 ends at height 2.76 and forward -0.44,
        // its raw table values.
        double finalY = 2.75 + rotOffsetY;
        double finalZ = -0.44 + rotOffsetZ;

        // Yaw rotation of the side and forward offsets, then extension along the look vector
        this.m_6034_(
            owner.m_20185_() + m10 * socketX + m00 * finalZ   + look.f_82479_ * ext,
            owner.m_20186_() + finalY                          + look.f_82480_ * ext,
            owner.m_20189_() + m11 * socketX + m01 * finalZ   + look.f_82481_ * ext
        );

        // The counter, hits and removal below all run on the server only.
        if (!m_9236_().m_5776_()) {
            // Incremented before the hit check, so the window of 1..2 matches the first two server
            // ticks, whose extensions were 1.6 and 8.0.
            ticksAlive++;
            ServerLevel serverLevel = (ServerLevel) m_9236_();

            // Damage only on ticks 1-2, once per target.
            if (ticksAlive >= 1 && ticksAlive <= 2) {
                // The fist's bounding box grown by 0.8 on every side.
                AABB hitArea = this.m_20191_().m_82377_(0.8, 0.8, 0.8);
                List<LivingEntity> entities = m_9236_().m_45976_(LivingEntity.class, hitArea);
                for (LivingEntity target : entities) {
                    // Skips the owner, dead targets and any UUID already recorded; the UUID is
                    // stored before damage, so later ticks ignore that target even if the damage
                    // does not land.
                    if (target == owner || !target.m_6084_() || hitEntities.contains(target.m_20148_())) continue;
                    hitEntities.add(target.m_20148_());

                    DamageSource source;
                    if (owner != null) {
                        // The damage source is tied to both this entity and its owner.
                        source = m_9236_().m_269111_().m_269525_(this, owner);
                    } else {
                        source = m_9236_().m_269111_().m_269387_();
                    }
                    target.m_6469_(source, 30.0f);

                    // Horizontal knockback follows the look direction with a fixed 0.25 upward; as
                    // pitch steepens, look's x and z shrink, so looking straight up or down pushes
                    // almost only upward.
                    target.m_5997_(look.f_82479_ * 0.8, 0.25, look.f_82481_ * 0.8);

                    spawnHitParticles(serverLevel, target);

                    // Looks the sound up by registry name on every hit and falls back to a
                    // built-in sound when it is not registered.
                    SoundEvent hitSound = ForgeRegistries.SOUND_EVENTS.getValue(
                        new ResourceLocation("minepiece", "strong_hit"));
                    if (hitSound == null) hitSound = SoundEvents.f_12317_;
                    // Plays at the fist's position at volume 1.2, with pitch randomised between
                    // 0.9 and 1.2.
                    m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                        hitSound, SoundSource.PLAYERS, 1.2f, 0.9f + (float)(Math.random() * 0.3));
                }
            }

            // Removal at MAX_LIFETIME happens whether or not anything was hit.
            if (ticksAlive >= MAX_LIFETIME) {
                this.m_146870_();
            }
        }

    }

    /**
     * Sends four bursts centred on the fist, not the target: three particle types looked up by
     * name and one built-in type. Each lookup has its own try, so one missing or failing effect
     * does not stop the others, and the instanceof check skips a name that is unregistered or not
     * usable as particle options.
     */
    private void spawnHitParticles(ServerLevel level, LivingEntity target) {
        double cx = this.m_20185_(), cy = this.m_20186_(), cz = this.m_20189_();

        try {
            ResourceLocation blackLoc = new ResourceLocation("minepiece", "particle_thunder_black");
            var blackObj = ForgeRegistries.PARTICLE_TYPES.getValue(blackLoc);
            if (blackObj instanceof ParticleOptions blackOpt) {
                CosmeticParticles.send(level, blackOpt, cx, cy, cz, 10, 0.35, 0.35, 0.35, 0.08);
            }
        } catch (Throwable e) {}

        try {
            ResourceLocation shockLoc = new ResourceLocation("minepiece", "particle_shock_hit");
            var shockObj = ForgeRegistries.PARTICLE_TYPES.getValue(shockLoc);
            if (shockObj instanceof ParticleOptions shockOpt) {
                CosmeticParticles.send(level, shockOpt, cx, cy, cz, 4, 0.2, 0.2, 0.2, 0.020);
            }
        } catch (Throwable e) {}

        try {
            ResourceLocation waveLoc = new ResourceLocation("minepiece", "particle_shockwave");
            var waveObj = ForgeRegistries.PARTICLE_TYPES.getValue(waveLoc);
            if (waveObj instanceof ParticleOptions waveOpt) {
                CosmeticParticles.send(level, waveOpt, cx, cy, cz, 1, 0.10, 0.10, 0.10, 0.000);
            }
        } catch (Throwable e) {}

        // This built-in burst sits outside any try and is sent on every hit.
        CosmeticParticles.send(level, ParticleTypes.f_123796_, cx, cy, cz, 8, 0.25, 0.25, 0.25, 0.05);
    }

    /**
     * Registers one controller with no transition time whose handler always continues; no
     * animation is chosen here.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar registrars) {
        registrars.add(new AnimationController<>(this, "controller", 0,
                state -> PlayState.CONTINUE));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
