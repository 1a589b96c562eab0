/*
 * Defines an entity that follows a fixed six-point zigzag path laid out ahead of its owner, and is
 * animated through GeckoLib. The path is built once from the owner's eye position and look
 * direction, either in setOwner or lazily from getOwner. Building the path also places the entity
 * at the path's start and sizes its bounding box around every point. Spawn data sends the owner
 * id, age and path to clients so both sides hold the same points. Per-tick behaviour is handed to
 * OmenCulverin.tick, and setOmenTicks sets both age counters and the synced value together.
 */
package com.obtevan.demoniclegends.culverin;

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

public class OmenCulverinEntity extends Entity implements GeoEntity, IEntityAdditionalSpawnData {
    /**
     * Synced age value, defaulted to 0 in m_8097_ and written by setOmenTicks.
     */
    private static final EntityDataAccessor<Integer> TICKS =
            SynchedEntityData.m_135353_(OmenCulverinEntity.class, EntityDataSerializers.f_135028_);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final Set<UUID> hitEntities = new HashSet<>();
    private Entity owner;
    /**
     * -1 means no owner is known, and getOwner then skips any lookup.
     */
    private int ownerId = -1;
    /**
     * Server-side age, sent once in spawn data; clientTicks is the client's copy, seeded from it
     * on spawn.
     */
    private int ticksAlive = 0;
    private int clientTicks = 0;
    public static final int MAX_LIFETIME = 35;

    /**
     * Holds the start point followed by five points further along the look direction.
     */
    private final List<Vec3> waypoints = new ArrayList<>(6);
    /**
     * Set once a full path exists, so later owner resolution never rebuilds it and the path stays
     * tied to the owner's pose at that moment.
     */
    private boolean waypointsInitialized = false;

    public OmenCulverinEntity(EntityType<? extends Entity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    /**
     * Passing null leaves ownerId and the path as they were.
     */
    public void setOwner(Entity entity) {
        this.owner = entity;
        if (entity != null) {
            this.ownerId = entity.m_19879_();
            initWaypoints(entity);
        }
    }

    public Entity getOwner() {
        // The owner is resolved lazily by network id, because on the client only ownerId is
        // known. Path building is also deferred until here when setOwner was never
        // called.
        if (this.owner == null && this.ownerId != -1) {
            this.owner = m_9236_().m_6815_(this.ownerId);
            if (this.owner != null && !waypointsInitialized) {
                initWaypoints(this.owner);
            }
        }
        return this.owner;
    }

    // Builds a six-point zigzag path running forward from the owner's eye position
    private void initWaypoints(Entity owner) {
        if (owner == null || waypointsInitialized) return;

        Vec3 ownerEye = owner.m_146892_();
        Vec3 forward = owner.m_20154_().m_82541_();
        Vec3 worldUp = new Vec3(0, 1, 0);

        // If the look direction is almost vertical, this vector is near zero length and cannot
        // give a sideways axis, so the owner's yaw is used to build a horizontal right vector
        // instead.
        Vec3 flatForward = forward.m_82537_(worldUp);
        Vec3 right;
        if (flatForward.m_82556_() < 0.001) {
            float yaw = (float) Math.toRadians(owner.m_146908_());
            right = new Vec3(-Math.cos(yaw), 0, -Math.sin(yaw)).m_82541_();
        } else {
            right = flatForward.m_82541_();
        }

        // Third axis, perpendicular to right and forward, used for the vertical sway of the path.
        Vec3 upFallback = right.m_82537_(forward).m_82541_();
        // The start sits 0.85 ahead of the eye, 0.58 to the left and 0.2 below it, so the path
        // begins beside the owner rather than inside its head.
        Vec3 startPos = ownerEye
                .m_82549_(forward.m_82490_(0.85))
                .m_82549_(right.m_82490_(-0.58))
                .m_82549_(upFallback.m_82490_(-0.2));

        double totalDist = 32.0;

        // The points alternate sides: w1 sits 6 ahead, 6.5 up and 0.8 left, w2 12.5 ahead, 4.5
        // down and 0.8 right, then w3 and w4 repeat the swing with smaller offsets.
        double swaySide1 = 0.8;
        double swaySide2 = 0.6;
        double swayUp1 = 6.5;
        double swayUp2 = -4.5;

        Vec3 w1 = startPos.m_82549_(forward.m_82490_(6.0))
                .m_82549_(upFallback.m_82490_(swayUp1))
                .m_82549_(right.m_82490_(-swaySide1));

        Vec3 w2 = startPos.m_82549_(forward.m_82490_(12.5))
                .m_82549_(upFallback.m_82490_(swayUp2))
                .m_82549_(right.m_82490_(swaySide1));

        Vec3 w3 = startPos.m_82549_(forward.m_82490_(19.0))
                .m_82549_(upFallback.m_82490_(swayUp1))
                .m_82549_(right.m_82490_(-swaySide2));

        Vec3 w4 = startPos.m_82549_(forward.m_82490_(25.5))
                .m_82549_(upFallback.m_82490_(-3.5))
                .m_82549_(right.m_82490_(swaySide2));

        Vec3 w6 = startPos.m_82549_(forward.m_82490_(totalDist));

        waypoints.clear();
        waypoints.add(startPos);
        waypoints.add(w1);
        waypoints.add(w2);
        waypoints.add(w3);
        waypoints.add(w4);
        waypoints.add(w6);
        waypointsInitialized = true;

        // Moves the entity onto the first point before the box is sized.
        this.m_6034_(startPos.f_82479_, startPos.f_82480_, startPos.f_82481_);
        updateBoundingBox();
    }

    private void updateBoundingBox() {
        // Only a complete path resizes the box; with fewer points the current box is kept.
        if (waypoints.size() >= 6) {
            double minX = Double.POSITIVE_INFINITY;
            double minY = Double.POSITIVE_INFINITY;
            double minZ = Double.POSITIVE_INFINITY;
            double maxX = Double.NEGATIVE_INFINITY;
            double maxY = Double.NEGATIVE_INFINITY;
            double maxZ = Double.NEGATIVE_INFINITY;

            for (Vec3 wp : waypoints) {
                minX = Math.min(minX, wp.f_82479_);
                minY = Math.min(minY, wp.f_82480_);
                minZ = Math.min(minZ, wp.f_82481_);
                maxX = Math.max(maxX, wp.f_82479_);
                maxY = Math.max(maxY, wp.f_82480_);
                maxZ = Math.max(maxZ, wp.f_82481_);
            }

            // Pads the box by 3 on every side. Along the sway axis the points span -4.5 to +6.5
            // from the start, so the box covers -7.5 to +9.5 there, and 0 to 32 forward becomes -3
            // to 35.
            this.m_20011_(new AABB(
                    minX - 3, minY - 3, minZ - 3,
                    maxX + 3, maxY + 3, maxZ + 3
            ));
        }
    }

    /**
     * Returns the live list, so changes made by a caller change the path this entity uses.
     */
    public List<Vec3> getWaypoints() {
        return waypoints;
    }

    public int getTicksAlive() {
        // Each side reads its own counter, so the client's age comes from clientTicks and the
        // server's from ticksAlive.
        return this.m_9236_().m_5776_() ? clientTicks : ticksAlive;
    }

    // Always rendered, regardless of distance
    @Override
    public boolean m_6783_(double distance) {
        return true;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(TICKS, 0);
    }

    @Override
    public void writeSpawnData(FriendlyByteBuf buffer) {
        buffer.writeInt(this.owner != null ? this.owner.m_19879_() : this.ownerId);
        buffer.writeInt(this.ticksAlive);
        buffer.writeInt(waypoints.size());
        for (Vec3 wp : waypoints) {
            buffer.writeDouble(wp.f_82479_);
            buffer.writeDouble(wp.f_82480_);
            buffer.writeDouble(wp.f_82481_);
        }
    }

    @Override
    public void readSpawnData(FriendlyByteBuf buffer) {
        this.ownerId = buffer.readInt();
        this.ticksAlive = buffer.readInt();
        this.clientTicks = this.ticksAlive;
        int count = buffer.readInt();
        waypoints.clear();
        for (int i = 0; i < count; i++) {
            waypoints.add(new Vec3(
                    buffer.readDouble(),
                    buffer.readDouble(),
                    buffer.readDouble()
            ));
        }
        // A full path from the server is used as is. Otherwise the client tries to build its own
        // path from the owner it can resolve locally.
        if (count >= 6) {
            waypointsInitialized = true;
            updateBoundingBox();
        } else {
            Entity owner = getOwner();
            if (owner != null) initWaypoints(owner);
        }
    }

    @Override
    protected void m_7380_(CompoundTag compound) {
        // Only the owner id is saved; waypoints and age are not. The id is not read back, as
        // runtime entity ids are session-specific.
        compound.m_128405_("ownerId", this.ownerId);
    }

    @Override
    protected void m_7378_(CompoundTag compound) {
        // With ownerId at -1, a reloaded entity resolves no owner and has no path until setOwner
        // is called.
        this.ownerId = -1;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public void m_8119_() {
        // The base entity tick runs first, then the class-specific behaviour in OmenCulverin.tick.
        super.m_8119_();
        OmenCulverin.tick(this);
    }

    private void spawnApexShockwave(ServerLevel level, Vec3 center) {
        // Any failure in the registry lookup is caught and ignored, so the plain particles and the
        // sound below still play.
        try {
            Object partTypeObj = ForgeRegistries.PARTICLE_TYPES.getValue(
                    new ResourceLocation("minepiece", "particle_shockwave")
            );
            if (partTypeObj instanceof ParticleOptions particle) {
                level.m_8767_(particle, center.f_82479_, center.f_82480_, center.f_82481_, 2, 0.1, 0.1, 0.1, 0.0);
            }
        } catch (Throwable t) {
        }

        // 10 plain particles are always spawned, whether or not the registered shockwave exists.
        level.m_8767_(ParticleTypes.f_123796_, center.f_82479_, center.f_82480_, center.f_82481_, 10, 0.3, 0.3, 0.3, 0.05);

        SoundEvent se = ForgeRegistries.SOUND_EVENTS.getValue(
                new ResourceLocation("minepiece", "strong_hit")
        );
        // Falls back to a built-in sound when the registry has no entry for that name.
        SoundEvent boomSound = se != null ? se : SoundEvents.f_12317_;

        // Volume is 1.3, and pitch is random between 1.4 and 1.7, so repeated bursts sound
        // slightly different.
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
                boomSound,
                SoundSource.PLAYERS, 1.3f, 1.4f + (float)(Math.random() * 0.3));
    }

    /**
     * Same pattern as spawnApexShockwave, but larger: 4 shockwaves, 25 dark particles, 25 plain
     * particles and a louder, lower sound at volume 2.2 and pitch 0.85.
     */
    private void spawnFinalImpact(ServerLevel level, Vec3 impactPos) {
        try {
            Object particleObj = ForgeRegistries.PARTICLE_TYPES.getValue(
                    new ResourceLocation("minepiece", "particle_shockwave")
            );
            if (particleObj instanceof ParticleOptions particle) {
                level.m_8767_(particle, impactPos.f_82479_, impactPos.f_82480_, impactPos.f_82481_,
                        4, 0.2, 0.2, 0.2, 0.0);
            }
        } catch (Throwable t) {
        }

        try {
            Object blackBlueObj = ForgeRegistries.PARTICLE_TYPES.getValue(
                    new ResourceLocation("minepiece", "particle_thunder_black")
            );
            if (blackBlueObj instanceof ParticleOptions black) {
                level.m_8767_(black, impactPos.f_82479_, impactPos.f_82480_, impactPos.f_82481_, 
                    25, 0.8, 0.8, 0.8, 0.15);
            }
        } catch (Throwable t) {
        }

        level.m_8767_(ParticleTypes.f_123796_, impactPos.f_82479_, impactPos.f_82480_, impactPos.f_82481_,
                25, 0.6, 0.6, 0.6, 0.1);

        SoundEvent se = ForgeRegistries.SOUND_EVENTS.getValue(
                new ResourceLocation("minepiece", "strong_hit")
        );
        SoundEvent boomSound = se != null ? se : SoundEvents.f_12317_;

        level.m_6263_(null, impactPos.f_82479_, impactPos.f_82480_, impactPos.f_82481_,
                boomSound,
                SoundSource.PLAYERS, 2.2f, 0.85f);
    }

    /**
     * Spawns 6 hit particles and 12 dark particles around the target's coordinates. Each lookup
     * sits in its own try block, so a failure in one does not stop the other.
     */
    private void spawnHitParticles(ServerLevel level, LivingEntity target) {
        try {
            Object hitParticleObj = ForgeRegistries.PARTICLE_TYPES.getValue(
                    new ResourceLocation("minepiece", "particle_hit")
            );
            if (hitParticleObj instanceof ParticleOptions hitParticle) {
                level.m_8767_(hitParticle, 
                        target.m_20185_(), target.m_20188_(), target.m_20189_(),
                        6, 0.3, 0.3, 0.3, 0.05);
            }
        } catch (Throwable t) {
        }

        try {
            Object blackBlueObj = ForgeRegistries.PARTICLE_TYPES.getValue(
                    new ResourceLocation("minepiece", "particle_thunder_black")
            );
            if (blackBlueObj instanceof ParticleOptions black) {
                level.m_8767_(black, 
                    target.m_20185_(), target.m_20188_(), target.m_20189_(), 
                    12, 0.4, 0.4, 0.4, 0.1);
            }
        } catch (Throwable t) {
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller that always returns CONTINUE and sets no animation of its own.
        controllers.add(new AnimationController(this, "controller", 0,
                state -> PlayState.CONTINUE));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Sets the server counter, the client counter and the synced value together, so all three
     * agree on whichever side calls it.
     */
    public void setOmenTicks(int ticks) {
        this.ticksAlive = ticks;
        this.clientTicks = ticks;
        this.f_19804_.m_135381_(TICKS, ticks);
    }
}
