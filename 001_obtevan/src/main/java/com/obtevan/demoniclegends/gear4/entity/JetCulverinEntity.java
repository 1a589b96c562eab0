/*
 * Runs a short-lived attack that sweeps a damage zone along a six-point zigzag path, fixed once
 * from its owner's eye position and aim. The path is built when the owner is set, or later when
 * the owner is first resolved by id. It is sent to clients in the spawn data, so both sides share
 * it. On each server tick the entity stays parked at the first point while a 5-block cube moves
 * along the path, damaging and knocking back living entities, with particles and sounds at each
 * apex. Clients only count ticks, and health, picking and teardown go through the AbilityHealth151
 * and AbilityCleanup151 helpers.
 */
package com.obtevan.demoniclegends.gear4.entity;

import com.obtevan.demoniclegends.gear4.Gear4Support;
import com.obtevan.demoniclegends.performance.CosmeticParticles;
import com.obtevan.demoniclegends.update19879.AbilityActor151;
import com.obtevan.demoniclegends.update19879.AbilityCleanup151;
import com.obtevan.demoniclegends.update19879.AbilityHealth151;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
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

public class JetCulverinEntity extends Entity implements GeoEntity, IEntityAdditionalSpawnData, AbilityActor151 {
    /**
     * Mirrors the server's ticksAlive to clients, which use it to stop clientTicks from falling
     * behind.
     */
    private static final EntityDataAccessor<Integer> TICKS = SynchedEntityData.m_135353_(JetCulverinEntity.class, EntityDataSerializers.f_135028_);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * UUIDs of victims already damaged, so an entity that stays inside the moving cube is not hit
     * every tick; the set is cleared only once, at tick 9.
     */
    private final Set<UUID> hitEntities = new HashSet<>();

    private Entity owner;
    /**
     * -1 means no id is known; getOwner looks the owner up by id only when this differs from -1.
     */
    private int ownerId = -1;
    private int ticksAlive = 0;
    private int clientTicks = 0;

    /**
     * The entity discards itself once ticksAlive reaches this, so the server logic runs for ticks
     * 0 through 34.
     */
    public static final int MAX_LIFETIME = 35;

    /**
     * Holds exactly six points once built: start, four apexes and exit; code reading indices 0 to
     * 5 checks the size first.
     */
    private final List<Vec3> waypoints = new ArrayList<>(6);
    private boolean waypointsInitialized = false;

    /**
     * Synced health pair read and written by newera$hp151, newera$max151 and newera$set151, with
     * defaults -1 and 0 set in m_8097_.
     */
    private static final EntityDataAccessor<Float> newera$HP151 = SynchedEntityData.m_135353_(JetCulverinEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> newera$MAX151 = SynchedEntityData.m_135353_(JetCulverinEntity.class, EntityDataSerializers.f_135029_);

    public JetCulverinEntity(EntityType<? extends Entity> type, Level world) {
        super(type, world);
        this.f_19794_ = true;
    }

    /**
     * The path is computed from the owner's eye and look direction at this call and is not rebuilt
     * later, so the owner's aim must be final first; bindOwner is still called when the entity is
     * null.
     */
    public void setOwner(Entity entity) {
        this.owner = entity;
        if (entity != null) {
            this.ownerId = entity.m_19879_();
            initWaypoints(entity);
        }
        Gear4Support.bindOwner(this, entity);
    }

    public Entity getOwner() {
        // Lazy lookup by id, which is how a client learns the owner from spawn data; it also
        // builds the path if none arrived.
        if (this.owner == null && this.ownerId != -1) {
            this.owner = this.m_9236_().m_6815_(this.ownerId);
            if (this.owner != null && !waypointsInitialized) {
                initWaypoints(this.owner);
            }
        }
        return this.owner;
    }

    // Builds the path from the owner's look axes: p[0] launcher, p[1-4] zigzag apexes, p[5] exit.
    private void initWaypoints(Entity owner) {
        if (owner == null || waypointsInitialized) {
            return;
        }
        // Three perpendicular axes: facing north, look (0,0,-1) crossed with (0,1,0) gives side
        // (1,0,0), the owner's right, and side crossed with look gives up (0,1,0).
        Vec3 eye = owner.m_146892_();
        Vec3 rawLook = owner.m_20154_();
        Vec3 look = rawLook.m_82541_();
        Vec3 flat = look.m_82537_(new Vec3(0, 1, 0));
        float yawRad = (float) Math.toRadians(owner.m_146908_());
        // When looking almost straight up or down, the cross product nearly vanishes (squared
        // length below 0.001), so side comes from the yaw alone and stays horizontal.
        Vec3 side = flat.m_82556_() < 0.001
                ? new Vec3(-Math.cos(yawRad), 0, -Math.sin(yawRad)).m_82541_()
                : flat.m_82541_();
        Vec3 up = side.m_82537_(look).m_82541_();
        // Start sits 0.85 ahead of the eye, 0.58 to the left and 0.2 below.
        Vec3 start = eye.m_82549_(look.m_82490_(0.85)).m_82549_(side.m_82490_(-0.58)).m_82549_(up.m_82490_(-0.2));
        // Points are 6.5 blocks apart along look (6, 12.5, 19, 25.5, exit at 32) and alternate 6.5
        // up, 4.5 down, 6.5 up, 3.5 down, drifting slightly left and right.
        Vec3 p1 = start.m_82549_(look.m_82490_(6.0)).m_82549_(up.m_82490_(6.5)).m_82549_(side.m_82490_(-0.8));
        Vec3 p2 = start.m_82549_(look.m_82490_(12.5)).m_82549_(up.m_82490_(-4.5)).m_82549_(side.m_82490_(0.8));
        Vec3 p3 = start.m_82549_(look.m_82490_(19.0)).m_82549_(up.m_82490_(6.5)).m_82549_(side.m_82490_(-0.6));
        Vec3 p4 = start.m_82549_(look.m_82490_(25.5)).m_82549_(up.m_82490_(-3.5)).m_82549_(side.m_82490_(0.6));
        Vec3 end = start.m_82549_(look.m_82490_(32.0));

        waypoints.clear();
        waypoints.add(start);
        waypoints.add(p1);
        waypoints.add(p2);
        waypoints.add(p3);
        waypoints.add(p4);
        waypoints.add(end);
        waypointsInitialized = true;
        // Moves the entity onto the start point and refits the box to the new path.
        this.m_6034_(start.f_82479_, start.f_82480_, start.f_82481_);
        updateBoundingBox();
    }

    /**
     * Fits a box around all six points with a 3-block margin on every side, spanning the whole
     * roughly 32-block path; it does nothing until all six points exist.
     */
    private void updateBoundingBox() {
        if (waypoints.size() < 6) return;
        double minX = Double.POSITIVE_INFINITY, minY = Double.POSITIVE_INFINITY, minZ = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY, maxZ = Double.NEGATIVE_INFINITY;
        for (Vec3 point : waypoints) {
            minX = Math.min(minX, point.f_82479_);
            minY = Math.min(minY, point.f_82480_);
            minZ = Math.min(minZ, point.f_82481_);
            maxX = Math.max(maxX, point.f_82479_);
            maxY = Math.max(maxY, point.f_82480_);
            maxZ = Math.max(maxZ, point.f_82481_);
        }
        this.m_20011_(new AABB(minX - 3, minY - 3, minZ - 3, maxX + 3, maxY + 3, maxZ + 3));
    }

    public List<Vec3> getWaypoints() {
        // Returns the live list rather than a copy, so changes made by callers alter the path.
        return waypoints;
    }

    public int getTicksAlive() {
        // Clients report their own counter and the server its authoritative count.
        return this.m_9236_().m_5776_() ? clientTicks : ticksAlive;
    }

    @Override
    public boolean m_6783_(double distance) {
        // Accepts every distance, since the entity sits at the start while its path reaches 32
        // blocks ahead.
        return true;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(TICKS, 0);
        this.m_20088_().m_135372_(newera$HP151, -1f);
        this.m_20088_().m_135372_(newera$MAX151, 0f);
    }

    @Override
    public void writeSpawnData(FriendlyByteBuf buf) {
        // Prefers the live owner's id over the stored one. The field order must match
        // readSpawnData exactly: owner id, ticks, count, then x, y, z for each point.
        buf.writeInt(this.owner != null ? this.owner.m_19879_() : this.ownerId);
        buf.writeInt(this.ticksAlive);
        buf.writeInt(waypoints.size());
        for (Vec3 wp : waypoints) {
            buf.writeDouble(wp.f_82479_);
            buf.writeDouble(wp.f_82480_);
            buf.writeDouble(wp.f_82481_);
        }
    }

    @Override
    public void readSpawnData(FriendlyByteBuf buf) {
        this.ownerId = buf.readInt();
        this.ticksAlive = buf.readInt();
        // Starts the client counter at the server's count, so a client that receives the entity
        // mid-attack does not restart from 0.
        this.clientTicks = ticksAlive;
        int size = buf.readInt();
        waypoints.clear();
        for (int i = 0; i < size; i++) {
            waypoints.add(new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()));
        }
        // A full six-point path from the server is used as is; otherwise the client builds one
        // from the owner's current aim, which works only if the owner is already known there.
        if (waypoints.size() >= 6) {
            waypointsInitialized = true;
            updateBoundingBox();
        } else {
            Entity entity = getOwner();
            if (entity != null) initWaypoints(entity);
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Persists the owner id together with the health state written by AbilityHealth151.save.
        tag.m_128405_("ownerId", this.ownerId);
        AbilityHealth151.save(this, tag);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Runtime entity ids are session-specific; the owner is found again by its stored UUID
        // (Gear4Support.resolveOwner).
        this.ownerId = -1;
        AbilityHealth151.load(this, tag);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public void m_8119_() {
        // A false result from AbilityHealth151.tick ends the tick before anything else, including
        // the inherited tick.
        if (!AbilityHealth151.tick(this)) return;
        super.m_8119_();
        // The cached owner is passed through resolveOwner. If the result is missing or dead, the
        // server removes the entity; a client just returns and waits for the server's removal.
        Entity owner = Gear4Support.resolveOwner(getOwner(), this);
        if (owner == null || !owner.m_6084_()) {
            if (!this.m_9236_().m_5776_()) this.m_146870_();
            return;
        }

        if (!waypointsInitialized) {
            initWaypoints(owner);
        }
        // Without all six points, the index reads 0 to 5 below would fail.
        if (waypoints.size() < 6) return;
        Vec3 spawnPos = waypoints.get(0);
        // The entity is pinned to the start every tick; only the hit cube travels.
        this.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
        updateBoundingBox();

        if (this.m_9236_().m_5776_()) {
            // Counts locally and jumps forward to the synced value when behind, never back. The
            // return keeps damage, particles and sounds server-only, which is also why the
            // ServerLevel cast below holds.
            clientTicks++;
            int syncedTicks = f_19804_.m_135370_(TICKS);
            if (syncedTicks > clientTicks) clientTicks = syncedTicks;
            return;
        }

        Vec3 targetPos;
        Vec3 targetDirection;
        // Crosses the path in 10 ticks, two per segment. At tick 0 it uses segment 0 with progress
        // (0+1)/2 = 0.5, the midpoint; tick 1 gives progress 1.0, the first apex; tick 9 gives
        // segment 4 at 1.0, the exit. Math.min keeps segment+1 at index 5 or below.
        if (ticksAlive < 10) {
            int segment = Math.min(4, ticksAlive / 2);
            double lerpProgress = ((ticksAlive % 2) + 1.0) / 2.0;
            Vec3 segmentStart = waypoints.get(segment);
            Vec3 segmentEnd = waypoints.get(segment + 1);
            Vec3 segmentDelta = segmentEnd.m_82546_(segmentStart);
            targetPos = segmentStart.m_82549_(segmentDelta.m_82490_(lerpProgress));
            targetDirection = segmentDelta.m_82541_();
        } else {
            // From tick 10 the cube holds at the exit, pushing along the last segment's direction.
            targetPos = waypoints.get(5);
            targetDirection = waypoints.get(5).m_82546_(waypoints.get(4)).m_82541_();
        }

        ServerLevel sl = (ServerLevel) this.m_9236_();

        // Spawn shockwave particles at each waypoint when reached
        if (ticksAlive == 1) spawnApexShockwave(sl, waypoints.get(1));
        // Ticks 1, 3, 5 and 7 are exactly when progress 1.0 puts the cube on apexes 1 to 4, and
        // tick 9 on the exit.
        if (ticksAlive == 3) spawnApexShockwave(sl, waypoints.get(2));
        if (ticksAlive == 5) spawnApexShockwave(sl, waypoints.get(3));
        if (ticksAlive == 7) spawnApexShockwave(sl, waypoints.get(4));
        if (ticksAlive == 9) {
            spawnFinalImpact(sl, waypoints.get(5));
        }

        // Trail — black electric
        try {
            // The trail shows from tick 9 on, at the exit point; any failure in the registry
            // lookup or cast is swallowed so the tick continues.
            if (ticksAlive >= 9) {
                ParticleType<?> electric = (ParticleType<?>) ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("minepiece", "particle_thunder_black"));
                if (electric instanceof ParticleOptions eo) {
                    CosmeticParticles.send(sl, eo, targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_, 5, 0.4, 0.4, 0.4, 0.08);
                }
            }
        } catch (Throwable ignored) {}

        // Hit detection
        if (ticksAlive == 9) hitEntities.clear();
        // After the tick 9 reset, an entity already struck along the zigzag can be hit once more
        // at the exit, and each entity at most once over ticks 9 to 34.
        AABB box = new AABB(targetPos.f_82479_ - 2.5, targetPos.f_82480_ - 2.5, targetPos.f_82481_ - 2.5,
                targetPos.f_82479_ + 2.5, targetPos.f_82480_ + 2.5, targetPos.f_82481_ + 2.5);

        List<LivingEntity> victims = this.m_9236_().m_45976_(LivingEntity.class, box);
        for (LivingEntity victim : victims) {
            // The owner, dead entities and already-struck UUIDs are skipped; the UUID is recorded
            // before damage is dealt.
            if (victim == owner || !victim.m_6084_() || hitEntities.contains(victim.m_20148_())) continue;
            hitEntities.add(victim.m_20148_());

            // Attributes the 70 damage to both this entity and its owner.
            DamageSource src = (owner != null)
                    ? this.m_9236_().m_269111_().m_269525_(this, owner)
                    : this.m_9236_().m_269111_().m_269387_();
            victim.m_6469_(src, 70.0f);
            // Horizontal push is 2.4 times the direction, and the vertical push is at least 0.4:
            // direction (0, -0.6, 0.8) gives (0, 0.4, 1.92), so even a downward segment lifts the
            // victim.
            victim.m_5997_(targetDirection.f_82479_ * 2.4, Math.max(0.4, targetDirection.f_82480_ * 2.0), targetDirection.f_82481_ * 2.4);

            spawnHitParticles(sl, victim);
            SoundEvent hitSound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("minepiece", "strong_hit"));
            // Falls back to a built-in sound when the registry has no such entry; pitch varies
            // between 0.9 and 1.1.
            if (hitSound == null) hitSound = SoundEvents.f_12317_;
            this.m_9236_().m_6263_(null, targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_, hitSound, SoundSource.PLAYERS, 1.8f, 0.9f + (float) (Math.random() * 0.2));
        }

        // Incremented after the hit logic, so every per-tick check above sees the value before
        // this step; clients receive it through TICKS.
        ticksAlive++;
        f_19804_.m_135381_(TICKS, ticksAlive);
        if (ticksAlive >= MAX_LIFETIME) {
            this.m_146870_();
        }
    }

    /**
     * Plays two shockwave particles if that type resolves, smoke in every case, and a sound
     * pitched between 1.4 and 1.7, higher than the hit sound.
     */
    private void spawnApexShockwave(ServerLevel sl, Vec3 apex) {
        // Shockwave burst at apex
        try {
            ParticleType<?> shock = (ParticleType<?>) ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("minepiece", "particle_shockwave"));
            if (shock instanceof ParticleOptions so) {
                CosmeticParticles.send(sl, so, apex.f_82479_, apex.f_82480_, apex.f_82481_, 2, 0.1, 0.1, 0.1, 0.0);
            }
        } catch (Throwable ignored) {}

        // Smoke burst
        CosmeticParticles.send(sl, ParticleTypes.f_123796_, apex.f_82479_, apex.f_82480_, apex.f_82481_, 10, 0.3, 0.3, 0.3, 0.05);

        // Sound
        SoundEvent boom = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("minepiece", "strong_hit"));
        if (boom == null) boom = SoundEvents.f_12317_;
        sl.m_6263_(null, apex.f_82479_, apex.f_82480_, apex.f_82481_, boom, SoundSource.PLAYERS, 1.3f, 1.4f + (float) (Math.random() * 0.3));
    }

    /**
     * Same scheme as the apex burst but larger: more particles, wider spread, volume 2.2 and a
     * fixed low pitch of 0.85.
     */
    private void spawnFinalImpact(ServerLevel sl, Vec3 impact) {
        // Big shockwave ring
        try {
            ParticleType<?> shock = (ParticleType<?>) ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("minepiece", "particle_shockwave"));
            if (shock instanceof ParticleOptions so) {
                CosmeticParticles.send(sl, so, impact.f_82479_, impact.f_82480_, impact.f_82481_, 4, 0.2, 0.2, 0.2, 0.0);
            }
        } catch (Throwable ignored) {}

        // Black electric burst
        try {
            ParticleType<?> electric = (ParticleType<?>) ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("minepiece", "particle_thunder_black"));
            if (electric instanceof ParticleOptions eo) {
                CosmeticParticles.send(sl, eo, impact.f_82479_, impact.f_82480_, impact.f_82481_, 25, 0.8, 0.8, 0.8, 0.15);
            }
        } catch (Throwable ignored) {}

        // Smoke burst
        CosmeticParticles.send(sl, ParticleTypes.f_123796_, impact.f_82479_, impact.f_82480_, impact.f_82481_, 25, 0.6, 0.6, 0.6, 0.1);

        // Heavy impact sound
        SoundEvent explode = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("minepiece", "strong_hit"));
        if (explode == null) explode = SoundEvents.f_12317_;
        sl.m_6263_(null, impact.f_82479_, impact.f_82480_, impact.f_82481_, explode, SoundSource.PLAYERS, 2.2f, 0.85f);
    }

    /**
     * Each particle type sits in its own try block, so one missing type does not suppress the
     * other.
     */
    private void spawnHitParticles(ServerLevel sl, LivingEntity target) {
        try {
            ParticleType<?> hit = (ParticleType<?>) ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("minepiece", "particle_hit"));
            if (hit instanceof ParticleOptions ho) {
                CosmeticParticles.send(sl, ho, target.m_20185_(), target.m_20188_(), target.m_20189_(), 6, 0.3, 0.3, 0.3, 0.05);
            }
        } catch (Throwable ignored) {}

        try {
            ParticleType<?> electric = (ParticleType<?>) ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("minepiece", "particle_thunder_black"));
            if (electric instanceof ParticleOptions eo) {
                CosmeticParticles.send(sl, eo, target.m_20185_(), target.m_20188_(), target.m_20189_(), 12, 0.4, 0.4, 0.4, 0.1);
            }
        } catch (Throwable ignored) {}
    }


    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One controller whose predicate always continues; no animation is chosen here.
        controllers.add(new AnimationController<>(this, "controller", 0, state -> PlayState.CONTINUE));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public float newera$hp151() {
        return this.m_20088_().m_135370_(newera$HP151);
    }

    @Override
    public float newera$max151() {
        return this.m_20088_().m_135370_(newera$MAX151);
    }

    @Override
    public void newera$set151(float hp, float max) {
        // Both values are written together, so the pair is synced as set.
        this.m_20088_().m_135381_(newera$HP151, hp);
        this.m_20088_().m_135381_(newera$MAX151, max);
    }

    @Override
    public net.minecraft.world.entity.Entity newera$owner151() {
        return getOwner();
    }

    @Override
    public int newera$variant151() {
        // Reports variant 0 in every case.
        return 0;
    }

    @Override
    public void newera$break151() {
        // Teardown is delegated entirely to AbilityCleanup151.destroy.
        AbilityCleanup151.destroy(this);
    }

    @Override
    public boolean m_6469_(net.minecraft.world.damagesource.DamageSource src, float amount) {
        // All incoming damage goes to AbilityHealth151.hurt, whose result is returned unchanged.
        return AbilityHealth151.hurt(this, src, amount);
    }

    @Override
    public boolean m_6087_() {
        // Whether the entity can be picked is decided by AbilityHealth151.pickable.
        return AbilityHealth151.pickable(this);
    }
}
