/*
 * A short-lived, owner-bound beam entity. When it gets an owner, it lays out six points in a
 * zigzag ahead of the owner's eye. On the server it then walks an impact point along those points
 * over the first ten ticks, damaging living entities it reaches and playing effects at each bend.
 * Waypoints come from setOwner, from a lazy build in getOwner or tick, or from the server through
 * writeSpawnData and readSpawnData, and each tick re-anchors the entity at the first point. The
 * server counts ticksAlive and publishes it through TICKS, while clients keep a clientTicks
 * counter that only catches up to it. Health, damage and pickability go through AbilityHealth151,
 * which can also stop a tick before anything else runs.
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

// A 3D bending beam along six anchored waypoints.
public class PythonEntity extends Entity implements GeoEntity, IEntityAdditionalSpawnData, AbilityActor151 {

    /**
     * Server tick count mirrored to clients: it is written after every server hit pass and read by
     * clients to pull clientTicks forward.
     */
    private static final EntityDataAccessor<Integer> TICKS = SynchedEntityData.m_135353_(PythonEntity.class,
            EntityDataSerializers.f_135028_);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * UUIDs already struck. Because the set is cleared once, at tick 9, each entity takes at most
     * one hit during ticks 0–8 and at most one from tick 9 on.
     */
    private final Set<UUID> hitEntities = new HashSet<>();

    /**
     * Cached owner, which may be null on a client or after a load until getOwner or
     * Gear4Support.resolveOwner finds it.
     */
    private Entity owner;
    /**
     * Owner's network id, with -1 meaning unknown. This id is what crosses the spawn packet.
     */
    private int ownerId = -1;
    private int ticksAlive = 0;
    private int clientTicks = 0;
    /**
     * Server tick count at which the beam discards itself. Ticks 10 to 34 keep the impact point
     * parked at the last waypoint.
     */
    public static final int MAX_LIFETIME = 35;

    /**
     * Code indexes these points 0 to 5, so every path that reads them first checks that six are
     * present.
     */
    private final List<Vec3> waypoints = new ArrayList<>(6);
    /**
     * Makes the zigzag get laid out once, from the owner's pose at that moment, so it is not bent
     * as the owner turns later.
     */
    private boolean waypointsInitialized = false;

    public PythonEntity(EntityType<? extends Entity> type, Level level) {
        super(type, level);
        // Sets the no-physics flag so collision does not move the entity, since its position is
        // set directly from the first waypoint.
        this.f_19794_ = true;
    }

    /**
     * Records the id and builds the waypoints from the owner's current pose.
     * Gear4Support.bindOwner is called even when the owner is null.
     */
    public void setOwner(Entity owner) {
        this.owner = owner;
        if (owner != null) {
            this.ownerId = owner.m_19879_();
            initWaypoints(owner);
        }
        Gear4Support.bindOwner(this, owner);
    }

    public Entity getOwner() {
        // Lazy lookup by network id in this level. On a client whose spawn data held fewer than
        // six points, this is where the waypoints get built.
        if (owner == null && ownerId != -1) {
            owner = m_9236_().m_6815_(ownerId);
            if (owner != null && !waypointsInitialized)
                initWaypoints(owner);
        }
        return owner;
    }

    /**
     * Builds a frame from the look vector: right is forward × world up, and local up is right ×
     * forward.
     */
    private void initWaypoints(Entity owner) {
        if (owner == null || waypointsInitialized)
            return;

        Vec3 eye = owner.m_146892_();
        Vec3 forward3 = owner.m_20154_().m_82541_();
        Vec3 worldUp = new Vec3(0, 1, 0);
        Vec3 right3 = forward3.m_82537_(worldUp);
        // Looking straight up or down makes forward parallel to world up, so the cross product
        // nearly vanishes and right comes from yaw instead. For example, yaw 0 gives (-1, 0, 0).
        if (right3.m_82556_() < 0.001) {
            float yawRad = (float) Math.toRadians(owner.m_146908_());
            right3 = new Vec3(-Math.cos(yawRad), 0, -Math.sin(yawRad)).m_82541_();
        } else {
            right3 = right3.m_82541_();
        }
        Vec3 localUp = right3.m_82537_(forward3).m_82541_();

        double length = 30.0;
        // p1 sits 0.85 forward, 0.58 right and 0.2 below the eye. Measured from p1, the middle
        // points then swing right 5.5 at 5.5 forward, left 6 at 11.5, right 6 at 17.5 and left 5.5
        // at 23.5, and p6 lies 30 straight ahead.
        Vec3 p1 = eye.m_82549_(forward3.m_82490_(0.85)).m_82549_(right3.m_82490_(0.58))
                .m_82549_(localUp.m_82490_(-0.20));
        Vec3 p2 = p1.m_82549_(forward3.m_82490_(5.5)).m_82549_(right3.m_82490_(5.5))
                .m_82549_(localUp.m_82490_(-0.20));
        Vec3 p3 = p1.m_82549_(forward3.m_82490_(11.5)).m_82549_(right3.m_82490_(-6.0))
                .m_82549_(localUp.m_82490_(0.30));
        Vec3 p4 = p1.m_82549_(forward3.m_82490_(17.5)).m_82549_(right3.m_82490_(6.0))
                .m_82549_(localUp.m_82490_(-0.20));
        Vec3 p5 = p1.m_82549_(forward3.m_82490_(23.5)).m_82549_(right3.m_82490_(-5.5))
                .m_82549_(localUp.m_82490_(0.20));
        Vec3 p6 = p1.m_82549_(forward3.m_82490_(length));

        // Clearing first keeps a rebuild from growing the list past six.
        waypoints.clear();
        waypoints.add(p1);
        waypoints.add(p2);
        waypoints.add(p3);
        waypoints.add(p4);
        waypoints.add(p5);
        waypoints.add(p6);
        waypointsInitialized = true;
        m_6034_(p1.f_82479_, p1.f_82480_, p1.f_82481_);
        updateBoundingBox();
    }

    /**
     * Covers all six points padded by 3 blocks per side, so the entity's box spans the whole beam
     * instead of its anchor. It does nothing until six points exist.
     */
    private void updateBoundingBox() {
        if (waypoints.size() < 6)
            return;
        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double minZ = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        double maxZ = Double.NEGATIVE_INFINITY;
        for (Vec3 point : waypoints) {
            minX = Math.min(minX, point.f_82479_);
            minY = Math.min(minY, point.f_82480_);
            minZ = Math.min(minZ, point.f_82481_);
            maxX = Math.max(maxX, point.f_82479_);
            maxY = Math.max(maxY, point.f_82480_);
            maxZ = Math.max(maxZ, point.f_82481_);
        }
        m_20011_(new AABB(minX - 3, minY - 3, minZ - 3, maxX + 3, maxY + 3, maxZ + 3));
    }

    /**
     * Returns the live list itself, so any caller that edits it reshapes the beam.
     */
    public List<Vec3> getWaypoints() {
        return waypoints;
    }

    public int getTicksAlive() {
        // Clients report their locally advanced counter, and the server reports its own.
        return m_9236_().m_5776_() ? clientTicks : ticksAlive;
    }

    @Override
    public boolean m_6783_(double distance) {
        // Rendering is never culled by distance, because the 30-block beam can be on screen while
        // its anchor is far off.
        return true;
    }

    @Override
    protected void m_8097_() {
        // These defaults are what newera$hp151 and newera$max151 return until newera$set151 writes
        // real values.
        this.f_19804_.m_135372_(TICKS, 0);
        this.f_19804_.m_135372_(newera$HP151, -1.0F);
        this.f_19804_.m_135372_(newera$MAX151, 0.0F);
    }

    @Override
    public void writeSpawnData(FriendlyByteBuf buffer) {
        // Payload order is owner id, tick count, point count, then x, y, z per point.
        // readSpawnData reads the same order, so the two must change together.
        buffer.writeInt(owner != null ? owner.m_19879_() : ownerId);
        buffer.writeInt(ticksAlive);
        buffer.writeInt(waypoints.size());
        for (Vec3 point : waypoints) {
            buffer.writeDouble(point.f_82479_);
            buffer.writeDouble(point.f_82480_);
            buffer.writeDouble(point.f_82481_);
        }
    }

    @Override
    public void readSpawnData(FriendlyByteBuf buffer) {
        ownerId = buffer.readInt();
        ticksAlive = buffer.readInt();
        // A client that starts tracking mid-life begins at the server's tick instead of at zero.
        clientTicks = ticksAlive;
        int count = buffer.readInt();
        waypoints.clear();
        for (int i = 0; i < count; i++)
            waypoints.add(new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()));
        // With six or more points the server's layout is used as sent. With fewer, the client
        // builds its own from the owner's current pose, which can differ from the server's.
        if (count >= 6) {
            waypointsInitialized = true;
            updateBoundingBox();
        } else {
            Entity possibleOwner = getOwner();
            if (possibleOwner != null)
                initWaypoints(possibleOwner);
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("ownerId", ownerId);
        // Waypoints and tick count are not stored. After a load, tick rebuilds the waypoints from
        // the resolved owner's pose, and ticksAlive starts again at 0.
        AbilityHealth151.save(this, tag);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // The stored network id belongs to an earlier session; the owner is found again by its
        // stored UUID (Gear4Support.resolveOwner).
        ownerId = -1;
        AbilityHealth151.load(this, tag);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // The Forge spawn packet is what makes writeSpawnData and readSpawnData run.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public void m_8119_() {
        // When AbilityHealth151 vetoes the tick, movement, hits and the lifetime count are all
        // skipped, so ticksAlive does not advance.
        if (!AbilityHealth151.tick(this))
            return;

        super.m_8119_();
        Entity owner = Gear4Support.resolveOwner(getOwner(), this);
        // Only the server discards the beam. Clients just stop and wait for the removal to arrive.
        if (owner == null || !owner.m_6084_()) {
            if (!m_9236_().m_5776_())
                m_146870_();
            return;
        }

        if (!waypointsInitialized)
            initWaypoints(owner);
        if (waypoints.size() < 6)
            return;

        Vec3 anchor = waypoints.get(0);
        // Re-anchoring every tick undoes any movement applied by the superclass tick.
        m_6034_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_);
        updateBoundingBox();

        if (m_9236_().m_5776_()) {
            clientTicks++;
            int synced = this.f_19804_.m_135370_(TICKS);
            // clientTicks never moves backwards and only jumps ahead. For example, a client count
            // of 4 with a synced value of 7 becomes 7.
            if (synced > clientTicks)
                clientTicks = synced;
            return;
        }

        Vec3 impactPos;
        Vec3 motion;
        // Two ticks per segment: an even tick puts the impact at the segment's midpoint and an odd
        // tick at its end. So t=0 is midway from p1 to p2, t=1 is p2, t=4 is midway along segment
        // 2, and t=9 is p6. The cap of 4 keeps segment+1 within index 5.
        if (ticksAlive < 10) {
            int segment = Math.min(4, ticksAlive / 2);
            double local = (ticksAlive % 2 + 1.0) / 2.0;
            Vec3 start = waypoints.get(segment);
            Vec3 delta = waypoints.get(segment + 1).m_82546_(start);
            impactPos = start.m_82549_(delta.m_82490_(local));
            motion = delta.m_82541_();
        } else {
            // After the sweep, the impact stays at p6 and pushes along the direction of the last
            // segment.
            impactPos = waypoints.get(5);
            motion = waypoints.get(5).m_82546_(waypoints.get(4)).m_82541_();
        }

        ServerLevel level = (ServerLevel) m_9236_();
        // Odd ticks 1, 3, 5 and 7 are exactly when the impact lands on p2 to p5, so each bend's
        // burst coincides with arrival. Tick 9 lands on p6.
        if (ticksAlive == 1)
            spawnApexShockwave(level, waypoints.get(1));
        if (ticksAlive == 3)
            spawnApexShockwave(level, waypoints.get(2));
        if (ticksAlive == 5)
            spawnApexShockwave(level, waypoints.get(3));
        if (ticksAlive == 7)
            spawnApexShockwave(level, waypoints.get(4));
        if (ticksAlive == 9)
            spawnFinalImpact(level, waypoints.get(5));

        try {
            // A registry id that does not resolve, or a type that is not ParticleOptions, is
            // skipped, and the catch drops any failure so effects never abort the tick.
            ParticleType<?> trail = ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("minepiece", "particle_thunder_black"));
            // The trail starts at tick 9, so it always plays at p6.
            if (ticksAlive >= 9 && trail instanceof ParticleOptions options)
                CosmeticParticles.send(level, options, impactPos.f_82479_, impactPos.f_82480_, impactPos.f_82481_, 5, 0.4, 0.4, 0.4, 0.08);
        } catch (Throwable ignored) {
        }

        // Clearing this before the hit loop on tick 9 lets targets struck during the sweep be hit
        // once more at the end point.
        if (ticksAlive == 9)
            hitEntities.clear();

        // The hit volume is a cube 5 blocks across, not a sphere.
        double radius = 2.5;
        AABB area = new AABB(impactPos.f_82479_ - radius, impactPos.f_82480_ - radius, impactPos.f_82481_ - radius,
                impactPos.f_82479_ + radius, impactPos.f_82480_ + radius, impactPos.f_82481_ + radius);

        for (LivingEntity target : m_9236_().m_45976_(LivingEntity.class, area)) {
            if (target == owner || !target.m_6084_() || hitEntities.contains(target.m_20148_()))
                continue;

            // The UUID is recorded before damage is applied.
            hitEntities.add(target.m_20148_());
            DamageSource source = owner != null
                    ? m_9236_().m_269111_().m_269525_(this, owner)
                    : m_9236_().m_269111_().m_269387_();
            // Fixed damage goes through the target's own hurt handling, so its defences still
            // apply.
            target.m_6469_(source, 65.0F);
            // Knockback follows the beam direction with horizontal ×2.2 and vertical ×1.8, floored
            // at 0.4. For example, motion (1, 0, 0) gives (2.2, 0.4, 0), so even a flat beam lifts
            // its target.
            target.m_5997_(motion.f_82479_ * 2.2, Math.max(0.4, motion.f_82480_ * 1.8), motion.f_82481_ * 2.2);
            spawnHitParticles(level, target);

            // A missing mod sound falls back to a vanilla one. Pitch is randomised between 0.9 and
            // 1.1.
            SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("minepiece", "strong_hit"));
            if (sound == null)
                sound = SoundEvents.f_12317_;
            m_9236_().m_6263_(null, impactPos.f_82479_, impactPos.f_82480_, impactPos.f_82481_, sound, SoundSource.PLAYERS,
                    1.6F, 0.9F + (float) (Math.random() * 0.2));
        }

        // Incrementing after the hit pass means tick t's work uses t. Discarding at 35 gives the
        // beam ticks 0 to 34 on the server.
        ticksAlive++;
        this.f_19804_.m_135381_(TICKS, ticksAlive);
        if (ticksAlive >= MAX_LIFETIME)
            m_146870_();
    }

    /**
     * Effects for a bend: 2 shockwave particles if registered, 10 vanilla particles, and a
     * higher-pitched sound at 1.25.
     */
    private void spawnApexShockwave(ServerLevel level, Vec3 position) {
        try {
            ParticleType<?> shockwave = ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("minepiece", "particle_shockwave"));
            if (shockwave instanceof ParticleOptions options)
                CosmeticParticles.send(level, options, position.f_82479_, position.f_82480_, position.f_82481_, 2, 0.1, 0.1, 0.1, 0.0);
        } catch (Throwable ignored) {
        }
        CosmeticParticles.send(level, ParticleTypes.f_123796_, position.f_82479_, position.f_82480_, position.f_82481_, 10, 0.3, 0.3, 0.3, 0.05);
        SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("minepiece", "strong_hit"));
        if (sound == null)
            sound = SoundEvents.f_12317_;
        level.m_6263_(null, position.f_82479_, position.f_82480_, position.f_82481_, sound, SoundSource.PLAYERS, 1.6F, 1.25F);
    }

    /**
     * The final hit is a larger burst than a bend: 4 shockwave, 25 thunder and 20 vanilla
     * particles, with a louder, lower sound (2.0 volume, 0.85 pitch).
     */
    private void spawnFinalImpact(ServerLevel level, Vec3 position) {
        try {
            ParticleType<?> shockwave = ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("minepiece", "particle_shockwave"));
            if (shockwave instanceof ParticleOptions options)
                CosmeticParticles.send(level, options, position.f_82479_, position.f_82480_, position.f_82481_, 4, 0.3, 0.3, 0.3, 0.0);
        } catch (Throwable ignored) {
        }
        try {
            ParticleType<?> thunder = ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("minepiece", "particle_thunder_black"));
            if (thunder instanceof ParticleOptions options)
                CosmeticParticles.send(level, options, position.f_82479_, position.f_82480_, position.f_82481_, 25, 0.6, 0.6, 0.6, 0.12);
        } catch (Throwable ignored) {
        }
        CosmeticParticles.send(level, ParticleTypes.f_123796_, position.f_82479_, position.f_82480_, position.f_82481_, 20, 0.5, 0.5, 0.5, 0.08);
        SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("minepiece", "strong_hit"));
        if (sound == null)
            sound = SoundEvents.f_12317_;
        level.m_6263_(null, position.f_82479_, position.f_82480_, position.f_82481_, sound, SoundSource.PLAYERS, 2.0F, 0.85F);
    }

    /**
     * A per-target burst at the target's position, drawn from two optional mod particle types plus
     * 12 vanilla particles.
     */
    private void spawnHitParticles(ServerLevel level, LivingEntity target) {
        double x = target.m_20185_();
        double y = target.m_20186_();
        double z = target.m_20189_();
        try {
            ParticleType<?> thunder = ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("minepiece", "particle_thunder_black"));
            if (thunder instanceof ParticleOptions options)
                CosmeticParticles.send(level, options, x, y, z, 16, 0.4, 0.4, 0.4, 0.1);
        } catch (Throwable ignored) {
        }
        try {
            ParticleType<?> impact = ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("minepiece", "particle_shock_hit"));
            if (impact instanceof ParticleOptions options)
                CosmeticParticles.send(level, options, x, y, z, 6, 0.25, 0.25, 0.25, 0.03);
        } catch (Throwable ignored) {
        }
        CosmeticParticles.send(level, ParticleTypes.f_123796_, x, y, z, 12, 0.35, 0.35, 0.35, 0.06);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller with zero transition ticks that returns CONTINUE without setting any
        // animation.
        controllers.add(new AnimationController<>(this, "controller", 0, animation -> PlayState.CONTINUE));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Health and max health live in synced data, so AbilityHealth151 values set on the server
     * reach clients.
     */
    @Override public float newera$hp151() { return this.f_19804_.m_135370_(newera$HP151); }
    @Override public float newera$max151() { return this.f_19804_.m_135370_(newera$MAX151); }
    @Override public void newera$set151(float hp, float max) { this.f_19804_.m_135381_(newera$HP151, hp); this.f_19804_.m_135381_(newera$MAX151, max); }
    /**
     * The owner comes from the lazy lookup in getOwner.
     */
    @Override public net.minecraft.world.entity.Entity newera$owner151() { return getOwner(); }
    @Override public int newera$variant151() { return 0; }
    @Override public void newera$break151() { AbilityCleanup151.destroy(this); }

    @Override
        public boolean m_6469_(net.minecraft.world.damagesource.DamageSource source, float amount) {
            return AbilityHealth151.hurt(this, source, amount);
        }

        @Override
        public boolean m_6087_() {
            // Whether the beam can be targeted is decided by AbilityHealth151.
            return AbilityHealth151.pickable(this);
        }

    /**
     * Static initializers run in textual order, so these accessors register after TICKS. m_8097_
     * uses them only during construction, after class initialization has finished.
     */
    private static final EntityDataAccessor<Float> newera$HP151 = SynchedEntityData.m_135353_(PythonEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> newera$MAX151 = SynchedEntityData.m_135353_(PythonEntity.class, EntityDataSerializers.f_135029_);
}
