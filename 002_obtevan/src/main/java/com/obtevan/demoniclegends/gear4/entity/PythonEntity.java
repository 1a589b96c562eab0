/*
 * An ability effect that builds a six-point zigzag path ahead of its owner and sweeps a damaging
 * cube along it. The path is computed once from the owner's pose, either through setOwner, lazily
 * through getOwner, or in the first tick, and it is also carried to clients in the spawn data. On
 * the server, the tick moves a target point two steps per segment over ticks 0 to 9, then holds it
 * at the last point until the lifetime ends. At each step it damages, knocks back and marks living
 * entities, and emits particles and sounds. Clients only advance a counter kept level with the
 * synced TICKS value.
 */
package com.obtevan.demoniclegends.gear4.entity;

import com.obtevan.demoniclegends.gear4.Gear4Support;
import com.obtevan.demoniclegends.performance.CosmeticParticles;

import java.util.ArrayList;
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

/**
 * The entity never moves: its position stays on the first waypoint, and its box is widened to
 * cover the whole path while the damage follows a separate target point.
 */
public class PythonEntity extends Entity implements GeoEntity, IEntityAdditionalSpawnData {

    /**
     * Server tick count mirrored to clients; the client raises its own counter to this value
     * whenever it lags behind.
     */
    private static final EntityDataAccessor<Integer> TICKS =
            SynchedEntityData.m_135353_(PythonEntity.class, EntityDataSerializers.f_135028_);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * UUIDs of entities already damaged, so each target is hit at most once before tick 9 and once
     * from tick 9 on.
     */
    private final Set<UUID> hitEntities = new HashSet<>();
    private Entity owner;
    /**
     * -1 means no owner id is known; getOwner only looks up an owner when this is not -1.
     */
    private int ownerId = -1;
    private int ticksAlive = 0;
    /**
     * Client-side counter, advanced locally each tick and never allowed below the synced server
     * count.
     */
    private int clientTicks = 0;
    /**
     * The tick removes the entity once ticksAlive reaches this, so server ticks run for counts 0
     * through 34.
     */
    public static final int MAX_LIFETIME = 35;
    /**
     * Holds exactly six points once built: the base plus five turns. Anything shorter makes the
     * tick and updateBoundingBox do nothing.
     */
    private final List<Vec3> waypoints = new ArrayList<>(6);
    /**
     * Guards initWaypoints so the path is built once and is not rebuilt from a later owner pose.
     */
    private boolean waypointsInitialized = false;

    public PythonEntity(EntityType<? extends Entity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    /**
     * Building the path here fixes it to the owner's pose at the moment of binding.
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
        // The owner is resolved lazily from the stored id. After a client spawn, only
        // ownerId is known. The waypoints are built here if no path has been made yet.
        if (this.owner == null && this.ownerId != -1) {
            this.owner = m_9236_().m_6815_(this.ownerId);
            if (this.owner != null && !this.waypointsInitialized) {
                initWaypoints(this.owner);
            }
        }

        return this.owner;
    }

    /**
     * A null entity or an already built path returns at once, leaving the waypoints and position
     * unchanged.
     */
    private void initWaypoints(Entity entity) {
        if (entity == null || this.waypointsInitialized) {
            return;
        }

        Vec3 entityPos = entity.m_146892_();
        Vec3 look = entity.m_20154_().m_82541_();

        // Crossing look with world up gives the sideways axis. When the owner looks nearly
        // straight up or down, that product nearly vanishes, so right is rebuilt from the yaw
        // instead.
        Vec3 right = look.m_82537_(new Vec3(0, 1, 0));
        if (right.m_82556_() < 0.001) {
            float yaw = (float) Math.toRadians(entity.m_146908_());
            right = new Vec3(-Math.cos(yaw), 0, -Math.sin(yaw)).m_82541_();
        } else {
            right = right.m_82541_();
        }
        // Taking up from right and look keeps the three axes perpendicular, so the vertical
        // offsets below stay relative to the view.
        Vec3 up = right.m_82537_(look).m_82541_();

        // Zigzag path ahead of the owner: start near the eyes, then alternate
        // left and right along the look direction.
        Vec3 base = entityPos.m_82549_(look.m_82490_(0.85)).m_82549_(right.m_82490_(0.58)).m_82549_(up.m_82490_(-0.20));
        // Offsets from base are 5.5, 11.5, 17.5, 23.5 and 30 along look, with sideways swings of
        // +5.5, -6, +6 and -5.5, and wp5 lies on the centre line.
        Vec3 wp1 = base.m_82549_(look.m_82490_(5.5)).m_82549_(right.m_82490_(5.5)).m_82549_(up.m_82490_(-0.20));
        Vec3 wp2 = base.m_82549_(look.m_82490_(11.5)).m_82549_(right.m_82490_(-6.0)).m_82549_(up.m_82490_(0.30));
        Vec3 wp3 = base.m_82549_(look.m_82490_(17.5)).m_82549_(right.m_82490_(6.0)).m_82549_(up.m_82490_(-0.20));
        Vec3 wp4 = base.m_82549_(look.m_82490_(23.5)).m_82549_(right.m_82490_(-5.5)).m_82549_(up.m_82490_(0.20));
        Vec3 wp5 = base.m_82549_(look.m_82490_(30.0));

        this.waypoints.clear();
        this.waypoints.add(base);
        this.waypoints.add(wp1);
        this.waypoints.add(wp2);
        this.waypoints.add(wp3);
        this.waypoints.add(wp4);
        this.waypoints.add(wp5);

        this.waypointsInitialized = true;

        m_6034_(base.f_82479_, base.f_82480_, base.f_82481_);
        updateBoundingBox();
    }

    /**
     * With fewer than six points, the previous box is kept.
     */
    private void updateBoundingBox() {
        if (this.waypoints.size() < 6) {
            return;
        }

        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double minZ = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        double maxZ = Double.NEGATIVE_INFINITY;

        for (Vec3 point : this.waypoints) {
            minX = Math.min(minX, point.f_82479_);
            minY = Math.min(minY, point.f_82480_);
            minZ = Math.min(minZ, point.f_82481_);
            maxX = Math.max(maxX, point.f_82479_);
            maxY = Math.max(maxY, point.f_82480_);
            maxZ = Math.max(maxZ, point.f_82481_);
        }

        // Padding by 3 on each side covers the 2.5 half-width of the hitbox. For example, a level
        // look along one axis spans 0 to 30 forward and -6 to 6 sideways from base, giving a box
        // of about 36 by 18.
        m_20011_(new AABB(
                minX - 3.0, minY - 3.0, minZ - 3.0,
                maxX + 3.0, maxY + 3.0, maxZ + 3.0
        ));
    }

    /**
     * Returns the same list that readSpawnData refills and the tick reads.
     */
    public List<Vec3> getWaypoints() {
        return this.waypoints;
    }

    public int getTicksAlive() {
        // Each side reports its own counter: clientTicks on the client branch, ticksAlive on the
        // server.
        return m_9236_().m_5776_() ? this.clientTicks : this.ticksAlive;
    }

    @Override
    public boolean m_6783_(double dist) {
        // Returns true for any distance, so rendering is not cut off by range.
        return true;
    }

    @Override
    protected void m_8097_() {
        // Registers TICKS with a starting value of 0, matching a fresh ticksAlive.
        this.f_19804_.m_135372_(TICKS, 0);
    }

    /**
     * The write order of owner id, tick count, point count and then x, y, z triples must match
     * readSpawnData exactly. A live owner's current id wins over the stored one.
     */
    @Override
    public void writeSpawnData(FriendlyByteBuf buf) {
        buf.writeInt(this.owner != null ? this.owner.m_19879_() : this.ownerId);
        buf.writeInt(this.ticksAlive);
        buf.writeInt(this.waypoints.size());

        for (Vec3 waypoint : this.waypoints) {
            buf.writeDouble(waypoint.f_82479_);
            buf.writeDouble(waypoint.f_82480_);
            buf.writeDouble(waypoint.f_82481_);
        }
    }

    @Override
    public void readSpawnData(FriendlyByteBuf buf) {
        this.ownerId = buf.readInt();
        this.ticksAlive = buf.readInt();
        // Starting clientTicks at the server's count keeps a late-joining client in step with the
        // sweep.
        this.clientTicks = this.ticksAlive;

        int waypointCount = buf.readInt();
        this.waypoints.clear();

        for (int i = 0; i < waypointCount; i++) {
            this.waypoints.add(new Vec3(
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readDouble()
            ));
        }

        // A full received path is used as sent. Otherwise the client tries to build one from its
        // own view of the owner, which may still be unknown.
        if (waypointCount >= 6) {
            this.waypointsInitialized = true;
            updateBoundingBox();
        } else {
            Entity owner = getOwner();
            if (owner != null) {
                initWaypoints(owner);
            }
        }
    }

    /**
     * Only the owner id is saved. Runtime entity ids change across reloads, so the loaded id is
     * not trusted; the owner is found again by its stored UUID (Gear4Support.resolveOwner), the
     * path is rebuilt from its current pose and the lifetime restarts at zero.
     */
    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("ownerId", this.ownerId);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // With the id cleared, getOwner returns null after a load. If owner resolution then also
        // yields nothing, the first server tick ends the entity.
        this.ownerId = -1;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Without a usable owner, only the server ends the entity; the client side just skips the
        // tick.
        Entity owner = Gear4Support.resolveOwner(getOwner(), this);
        if (owner == null || !owner.m_6084_()) {
            if (!m_9236_().m_5776_()) {
                m_146870_();
            }
            return;
        }

        if (!this.waypointsInitialized) {
            initWaypoints(owner);
        }
        if (this.waypoints.size() < 6) {
            return;
        }

        // The entity is pinned back to the first waypoint every tick, so the sweep exists only
        // through targetPoint below.
        Vec3 currentPos = this.waypoints.get(0);
        m_6034_(currentPos.f_82479_, currentPos.f_82480_, currentPos.f_82481_);
        updateBoundingBox();

        // Clients stop here; damage, effects and the counter increment run only on the server.
        if (m_9236_().m_5776_()) {
            this.clientTicks++;
            int serverTicks = this.f_19804_.m_135370_(TICKS);
            if (serverTicks > this.clientTicks) {
                this.clientTicks = serverTicks;
            }
            return;
        }

        Vec3 targetPoint;
        Vec3 direction;

        // Each of the five segments takes two ticks: localT is 0.5 on even counts and 1.0 on odd
        // ones. For example, ticksAlive 4 gives segment 2 with localT 0.5, the midpoint of wp2 to
        // wp3, and ticksAlive 9 gives segment 4 with localT 1.0, exactly wp5.
        if (this.ticksAlive < 10) {
            int segment = Math.min(4, this.ticksAlive / 2);
            double localT = (this.ticksAlive % 2 + 1.0) / 2.0;

            Vec3 segmentStart = this.waypoints.get(segment);
            Vec3 segmentEnd = this.waypoints.get(segment + 1);
            Vec3 diff = segmentEnd.m_82546_(segmentStart);

            targetPoint = segmentStart.m_82549_(diff.m_82490_(localT));
            direction = diff.m_82541_();
        } else {
            // From tick 10 on, the target stays on the final point, facing along the last segment.
            targetPoint = this.waypoints.get(5);
            direction = this.waypoints.get(5).m_82546_(this.waypoints.get(4)).m_82541_();
        }

        ServerLevel level = (ServerLevel) m_9236_();

        // These odd ticks are the ones where localT is 1.0, so each burst fires as the sweep
        // reaches that waypoint.
        if (this.ticksAlive == 1) spawnApexShockwave(level, this.waypoints.get(1));
        if (this.ticksAlive == 3) spawnApexShockwave(level, this.waypoints.get(2));
        if (this.ticksAlive == 5) spawnApexShockwave(level, this.waypoints.get(3));
        if (this.ticksAlive == 7) spawnApexShockwave(level, this.waypoints.get(4));
        if (this.ticksAlive == 9) spawnFinalImpact(level, this.waypoints.get(5));

        // From tick 9 on, the final point gets black thunder particles every tick. Any failure in
        // the lookup or send is swallowed, and a missing or non-ParticleOptions type sends
        // nothing.
        try {
            if (this.ticksAlive >= 9) {
                var type = ForgeRegistries.PARTICLE_TYPES
                        .getValue(new ResourceLocation("minepiece", "particle_thunder_black"));
                if (type instanceof ParticleOptions opts) {
                    CosmeticParticles.send(level, opts,
                            targetPoint.f_82479_, targetPoint.f_82480_, targetPoint.f_82481_,
                            5, 0.4, 0.4, 0.4, 0.08);
                }
            }
        } catch (Throwable ignored) {
        }

        // Clearing the record at the final impact lets entities already struck along the path be
        // hit a second time there.
        if (this.ticksAlive == 9) {
            this.hitEntities.clear();
        }

        // A 5-block cube centred on the current target point.
        AABB hitbox = new AABB(
                targetPoint.f_82479_ - 2.5, targetPoint.f_82480_ - 2.5, targetPoint.f_82481_ - 2.5,
                targetPoint.f_82479_ + 2.5, targetPoint.f_82480_ + 2.5, targetPoint.f_82481_ + 2.5
        );

        List<LivingEntity> targets = m_9236_().m_45976_(LivingEntity.class, hitbox);

        for (LivingEntity target : targets) {
            // The owner, dead entities and those already recorded are skipped, so one tick hits
            // each target at most once.
            if (target == owner || !target.m_6084_() || this.hitEntities.contains(target.m_20148_())) {
                continue;
            }

            this.hitEntities.add(target.m_20148_());

            DamageSource src = owner != null
                    ? m_9236_().m_269111_().m_269525_(this, owner)
                    : m_9236_().m_269111_().m_269387_();

            // A flat 65 damage per hit, with no falloff by distance from the target point.
            target.m_6469_(src, 65.0f);

            // The push follows the sweep direction, scaled by 2.2 horizontally. The upward part is
            // at least 0.4, so a level direction with y at 0 still lifts by 0.4.
            target.m_5997_(
                    direction.f_82479_ * 2.2,
                    Math.max(0.4, direction.f_82480_ * 1.8),
                    direction.f_82481_ * 2.2
            );

            spawnHitParticles(level, target);

            // If the mod sound is not registered, the vanilla event is used instead, so a sound
            // always plays.
            SoundEvent hitSound = ForgeRegistries.SOUND_EVENTS.getValue(
                    new ResourceLocation("minepiece", "strong_hit")
            );
            if (hitSound == null) hitSound = SoundEvents.f_12317_;

            m_9236_().m_6263_(
                    null,
                    targetPoint.f_82479_, targetPoint.f_82480_, targetPoint.f_82481_,
                    hitSound,
                    SoundSource.PLAYERS,
                    1.6f,
                    0.9f + (float) (Math.random() * 0.2)
            );
        }

        // The count is raised after the damage pass, so the first tick processes ticksAlive 0, and
        // the new value is pushed to TICKS for clients.
        this.ticksAlive++;
        this.f_19804_.m_135381_(TICKS, this.ticksAlive);

        if (this.ticksAlive >= MAX_LIFETIME) {
            m_146870_();
        }
    }

    /**
     * The mod shockwave particle is optional and guarded by try/catch, while the vanilla particle
     * and a sound at pitch 1.25 always follow.
     */
    private void spawnApexShockwave(ServerLevel level, Vec3 point) {
        try {
            var type = ForgeRegistries.PARTICLE_TYPES
                    .getValue(new ResourceLocation("minepiece", "particle_shockwave"));
            if (type instanceof ParticleOptions opts) {
                CosmeticParticles.send(level, opts,
                        point.f_82479_, point.f_82480_, point.f_82481_,
                        2, 0.10, 0.10, 0.10, 0.0);
            }
        } catch (Throwable ignored) {
        }

        CosmeticParticles.send(level, ParticleTypes.f_123796_,
                point.f_82479_, point.f_82480_, point.f_82481_,
                10, 0.3, 0.3, 0.3, 0.05);

        SoundEvent snd = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("minepiece", "strong_hit"));
        if (snd == null) snd = SoundEvents.f_12317_;
        level.m_6263_(null, point.f_82479_, point.f_82480_, point.f_82481_, snd,
                SoundSource.PLAYERS, 1.6f, 1.25f);
    }

    /**
     * Same pattern as the apex burst, but denser, louder (2.0) and lower in pitch (0.85). It also
     * adds black thunder, and each mod particle is guarded separately so one failure does not skip
     * the other.
     */
    private void spawnFinalImpact(ServerLevel level, Vec3 point) {
        try {
            var shock = ForgeRegistries.PARTICLE_TYPES
                    .getValue(new ResourceLocation("minepiece", "particle_shockwave"));
            if (shock instanceof ParticleOptions opts) {
                CosmeticParticles.send(level, opts,
                        point.f_82479_, point.f_82480_, point.f_82481_,
                        4, 0.3, 0.3, 0.3, 0.0);
            }
        } catch (Throwable ignored) {
        }

        try {
            var lightning = ForgeRegistries.PARTICLE_TYPES
                    .getValue(new ResourceLocation("minepiece", "particle_thunder_black"));
            if (lightning instanceof ParticleOptions opts) {
                CosmeticParticles.send(level, opts,
                        point.f_82479_, point.f_82480_, point.f_82481_,
                        25, 0.6, 0.6, 0.6, 0.12);
            }
        } catch (Throwable ignored) {
        }

        CosmeticParticles.send(level, ParticleTypes.f_123796_,
                point.f_82479_, point.f_82480_, point.f_82481_,
                20, 0.5, 0.5, 0.5, 0.08);

        SoundEvent snd = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("minepiece", "strong_hit"));
        if (snd == null) snd = SoundEvents.f_12317_;
        level.m_6263_(null, point.f_82479_, point.f_82480_, point.f_82481_, snd,
                SoundSource.PLAYERS, 2.0f, 0.85f);
    }

    /**
     * The effects centre on the struck entity's own coordinates rather than the sweep's target
     * point.
     */
    private void spawnHitParticles(ServerLevel level, LivingEntity target) {
        double x = target.m_20185_();
        double y = target.m_20186_();
        double z = target.m_20189_();

        try {
            var thunder = ForgeRegistries.PARTICLE_TYPES
                    .getValue(new ResourceLocation("minepiece", "particle_thunder_black"));
            if (thunder instanceof ParticleOptions opts) {
                CosmeticParticles.send(level, opts, x, y, z, 16, 0.4, 0.4, 0.4, 0.1);
            }
        } catch (Throwable ignored) {
        }

        try {
            var shockHit = ForgeRegistries.PARTICLE_TYPES
                    .getValue(new ResourceLocation("minepiece", "particle_shock_hit"));
            if (shockHit instanceof ParticleOptions opts) {
                CosmeticParticles.send(level, opts, x, y, z, 6, 0.25, 0.25, 0.25, 0.03);
            }
        } catch (Throwable ignored) {
        }

        CosmeticParticles.send(level, ParticleTypes.f_123796_,
                x, y, z, 12, 0.35, 0.35, 0.35, 0.06);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The handler always returns CONTINUE and sets no animation itself; the transition length
        // is 0.
        controllers.add(new AnimationController<>(this, "controller", 0, state -> PlayState.CONTINUE));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
