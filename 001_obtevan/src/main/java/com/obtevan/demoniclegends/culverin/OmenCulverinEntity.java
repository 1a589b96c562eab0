/*
 * Implements a physics-free entity for the culverin attack that carries a six-point zig-zag path,
 * computed once from its owner's eye position and facing. The server sets the owner through
 * setOwner, which builds the path and moves the entity to its first point. The owner id, tick
 * count and path go to clients in the spawn data, and getOwner rebuilds the path when only the
 * owner id is known. Each tick is gated by AbilityHealth151 before OmenCulverin.tick runs. Two
 * synced floats hold the values behind the newera$ health accessors.
 */
package com.obtevan.demoniclegends.culverin;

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

public class OmenCulverinEntity extends Entity implements GeoEntity, IEntityAdditionalSpawnData, AbilityActor151 {
    /**
     * Synced copy of the tick count, written by setOmenTicks; getTicksAlive reads the plain int
     * fields, not this value.
     */
    private static final EntityDataAccessor<Integer> TICKS =
            SynchedEntityData.m_135353_(OmenCulverinEntity.class, EntityDataSerializers.f_135028_);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    private Entity owner;
    /**
     * -1 means no owner id is known; getOwner resolves the entity only when this differs from -1.
     */
    private int ownerId = -1;
    /**
     * Server-side counter; clientTicks is the client-side counterpart, and getTicksAlive picks
     * between them by side.
     */
    private int ticksAlive = 0;
    private int clientTicks = 0;
    private final Set<UUID> hitEntities = new HashSet<>();

    public static final int MAX_LIFETIME = 35;

    /**
     * Index 0 is the spawn point, 1 to 4 alternate above and below the line of travel, and 5 is
     * the end point; code treats fewer than six entries as no path.
     */
    private final List<Vec3> waypoints = new ArrayList<>(6);
    private boolean waypointsInitialized = false;

    private static final EntityDataAccessor<Float> NE_HP;
    private static final EntityDataAccessor<Float> NE_MAX;

    public OmenCulverinEntity(EntityType<? extends Entity> type, Level level) {
        super(type, level);
        // No physics, so block collision does not push the entity off its path.
        this.f_19794_ = true;
    }

    /**
     * Only the first owner given builds the path; a later call updates owner and ownerId but
     * leaves the waypoints as they are, since initWaypoints returns once initialized.
     */
    public void setOwner(Entity owner) {
        this.owner = owner;
        if (owner != null) {
            this.ownerId = owner.m_19879_();
            initWaypoints(owner);
        }
    }

    /**
     * The owner is resolved from ownerId on first use. That first resolution also builds the
     * waypoints if they are still missing, which is how a respawned entity gets its path
     * back.
     */
    public Entity getOwner() {
        if (owner == null && ownerId != -1) {
            owner = m_9236_().m_6815_(ownerId);
            if (owner != null && !waypointsInitialized) initWaypoints(owner);
        }
        return owner;
    }

    /**
     * Builds a frame from the owner's view (forward, right, up), offsets the spawn point from the
     * eye, then places five more points along forward.
     */
    private void initWaypoints(Entity owner) {
        if (owner == null || waypointsInitialized) return;

        Vec3 startPos = owner.m_146892_();
        Vec3 forward = owner.m_20154_().m_82541_();

        // Right is forward crossed with world up; looking along +X gives forward (1,0,0), right
        // (0,0,1) and then up (0,1,0).
        Vec3 right = forward.m_82537_(new Vec3(0, 1, 0));
        // Looking almost straight up or down makes the cross product near zero, so right is taken
        // from the yaw angle alone.
        if (right.m_82556_() < 0.001) {
            float yawRad = (float) Math.toRadians(owner.m_146908_());
            right = new Vec3(-Math.cos(yawRad), 0, -Math.sin(yawRad)).m_82541_();
        } else {
            right = right.m_82541_();
        }
        Vec3 up = right.m_82537_(forward).m_82541_();

        // Starts 0.85 ahead of the eye, 0.58 to the left and 0.20 below it.
        Vec3 spawnPos = startPos
                .m_82549_(forward.m_82490_(0.85))
                .m_82549_(right.m_82490_(-0.58))
                .m_82549_(up.m_82490_(-0.20));

        // Points sit 6.5 apart along forward (6, 12.5, 19, 25.5, 32), swinging up 6.5, down 4.5,
        // up 6.5, down 3.5, then back to the centre line, with small left/right shifts.
        Vec3 wp1 = spawnPos.m_82549_(forward.m_82490_(6.0)).m_82549_(up.m_82490_(6.5)).m_82549_(right.m_82490_(-0.8));
        Vec3 wp2 = spawnPos.m_82549_(forward.m_82490_(12.5)).m_82549_(up.m_82490_(-4.5)).m_82549_(right.m_82490_(0.8));
        Vec3 wp3 = spawnPos.m_82549_(forward.m_82490_(19.0)).m_82549_(up.m_82490_(6.5)).m_82549_(right.m_82490_(-0.6));
        Vec3 wp4 = spawnPos.m_82549_(forward.m_82490_(25.5)).m_82549_(up.m_82490_(-3.5)).m_82549_(right.m_82490_(0.6));
        Vec3 wp5 = spawnPos.m_82549_(forward.m_82490_(32.0));

        waypoints.clear();
        waypoints.add(spawnPos);
        waypoints.add(wp1);
        waypoints.add(wp2);
        waypoints.add(wp3);
        waypoints.add(wp4);
        waypoints.add(wp5);

        waypointsInitialized = true;
        // Moving the entity resets its box to the default size, so the padded box must be set
        // after this call.
        this.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
        updateBoundingBox();
    }

    private void updateBoundingBox() {
        // Without all six points the default bounding box is kept.
        if (waypoints.size() < 6) return;

        double minX = Double.POSITIVE_INFINITY, minY = Double.POSITIVE_INFINITY, minZ = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY, maxZ = Double.NEGATIVE_INFINITY;

        for (Vec3 wp : waypoints) {
            minX = Math.min(minX, wp.f_82479_); minY = Math.min(minY, wp.f_82480_); minZ = Math.min(minZ, wp.f_82481_);
            maxX = Math.max(maxX, wp.f_82479_); maxY = Math.max(maxY, wp.f_82480_); maxZ = Math.max(maxZ, wp.f_82481_);
        }

        // With the horizontal +X example the box runs from 3 behind the spawn point to 35 ahead,
        // and from 7.5 below it to 9.5 above it.
        double padding = 3.0;
        this.m_20011_(new AABB(
                minX - padding, minY - padding, minZ - padding,
                maxX + padding, maxY + padding, maxZ + padding
        ));
    }

    /**
     * Hands out the entity's own list, so changes by a caller alter the path.
     */
    public List<Vec3> getWaypoints() {
        return waypoints;
    }

    public int getTicksAlive() {
        return m_9236_().m_5776_() ? clientTicks : ticksAlive;
    }

    @Override
    public boolean m_6783_(double distance) {
        // Renders at every distance, whatever the camera distance.
        return true;
    }

    @Override
    protected void m_8097_() {
        // Health starts at -1 with a max of 0 until newera$set151 writes real values.
        this.f_19804_.m_135372_(TICKS, 0);
        this.m_20088_().m_135372_(NE_HP, -1.0F);
        this.m_20088_().m_135372_(NE_MAX, 0.0F);
    }

    @Override
    public void writeSpawnData(FriendlyByteBuf buffer) {
        // A live owner's id wins over the stored ownerId; readSpawnData must read these fields in
        // this order: owner id, ticks, count, then x, y, z per point.
        buffer.writeInt(owner != null ? owner.m_19879_() : ownerId);
        buffer.writeInt(ticksAlive);
        buffer.writeInt(waypoints.size());
        for (Vec3 wp : waypoints) {
            buffer.writeDouble(wp.f_82479_); buffer.writeDouble(wp.f_82480_); buffer.writeDouble(wp.f_82481_);
        }
    }

    @Override
    public void readSpawnData(FriendlyByteBuf buffer) {
        this.ownerId = buffer.readInt();
        this.ticksAlive = buffer.readInt();
        // Both counters start at the server's tick count so the client continues from the server's
        // value.
        this.clientTicks = this.ticksAlive;
        int size = buffer.readInt();
        waypoints.clear();
        for (int i = 0; i < size; i++) {
            waypoints.add(new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()));
        }
        // A full path from the packet is used as is; otherwise the path is built from the owner if
        // the client can find that entity.
        if (size >= 6) {
            waypointsInitialized = true;
            updateBoundingBox();
        } else if (getOwner() != null) {
            // getOwner has already built the path when it found the owner, so this call returns at
            // once in that case.
            initWaypoints(getOwner());
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // ownerId is written alongside AbilityHealth151 data; the read side resets it to -1
        // instead of restoring it.
        tag.m_128405_("ownerId", ownerId);
        AbilityHealth151.save(this, tag);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Runtime entity ids are session-specific, so the stored id is not used to restore the owner.
        this.ownerId = -1;
        AbilityHealth151.load(this, tag);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // The Forge packet carries the extra spawn data, which is what makes writeSpawnData and
        // readSpawnData run.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public void m_8119_() {
        // When AbilityHealth151.tick returns false, both the base entity tick and
        // OmenCulverin.tick are skipped for this tick.
        if (!AbilityHealth151.tick(this)) return;
        super.m_8119_();
        OmenCulverin.tick(this);
    }

    /**
     * Each optional particle is sent only when the registered type is itself ParticleOptions; any
     * throwable from the lookup is swallowed so the vanilla particles and sound still play.
     */
    private void spawnApexShockwave(ServerLevel level, Vec3 pos) {
        try {
            ParticleType<?> type = ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("minepiece", "particle_shockwave"));
            if (type instanceof ParticleOptions ps) CosmeticParticles.send(level, ps, pos.f_82479_, pos.f_82480_, pos.f_82481_, 2, 0.1, 0.1, 0.1, 0.0);
        } catch (Throwable ignored) {}
        CosmeticParticles.send(level, ParticleTypes.f_123796_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 10, 0.3, 0.3, 0.3, 0.05);
        SoundEvent snd = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("minepiece", "strong_hit"));
        // Falls back to a vanilla sound when the custom sound is not registered.
        if (snd == null) snd = SoundEvents.f_12317_;
        // Pitch is random between 1.4 and 1.7.
        level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, snd, SoundSource.PLAYERS, 1.3f, 1.4f + (float)(Math.random() * 0.3));
    }

    private void spawnFinalImpact(ServerLevel level, Vec3 pos) {
        try {
            ParticleType<?> shock = ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("minepiece", "particle_shockwave"));
            if (shock instanceof ParticleOptions ps) CosmeticParticles.send(level, ps, pos.f_82479_, pos.f_82480_, pos.f_82481_, 4, 0.2, 0.2, 0.2, 0.0);
        } catch (Throwable ignored) {}
        try {
            ParticleType<?> dark = ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("minepiece", "particle_thunder_black"));
            if (dark instanceof ParticleOptions ps) CosmeticParticles.send(level, ps, pos.f_82479_, pos.f_82480_, pos.f_82481_, 25, 0.8, 0.8, 0.8, 0.15);
        } catch (Throwable ignored) {}
        CosmeticParticles.send(level, ParticleTypes.f_123796_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 25, 0.6, 0.6, 0.6, 0.1);
        SoundEvent impactSnd = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("minepiece", "strong_hit"));
        if (impactSnd == null) impactSnd = SoundEvents.f_12317_;
        // Louder (2.2) and lower (0.85) than the apex sound, with a fixed pitch.
        level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, impactSnd, SoundSource.PLAYERS, 2.2f, 0.85f);
    }

    /**
     * Particles appear at the target's x and z at eye height.
     */
    private void spawnHitParticles(ServerLevel level, LivingEntity target) {
        try {
            ParticleType<?> hit = ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("minepiece", "particle_hit"));
            if (hit instanceof ParticleOptions ps) CosmeticParticles.send(level, ps, target.m_20185_(), target.m_20188_(), target.m_20189_(), 6, 0.3, 0.3, 0.3, 0.05);
        } catch (Throwable ignored) {}
        try {
            ParticleType<?> dark = ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("minepiece", "particle_thunder_black"));
            if (dark instanceof ParticleOptions ps) CosmeticParticles.send(level, ps, target.m_20185_(), target.m_20188_(), target.m_20189_(), 12, 0.4, 0.4, 0.4, 0.1);
        } catch (Throwable ignored) {}
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The controller always continues and sets no animation.
        controllers.add(new AnimationController<>(this, "controller", 0, state -> PlayState.CONTINUE));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    /**
     * Sets both local counters and the synced value so either side reads the same count.
     */
    public void setOmenTicks(int ticks) {
        this.ticksAlive = ticks;
        this.clientTicks = ticks;
        this.f_19804_.m_135381_(TICKS, ticks);
    }

    @Override
    public float newera$hp151() {
        return this.m_20088_().m_135370_(NE_HP);
    }

    @Override
    public float newera$max151() {
        return this.m_20088_().m_135370_(NE_MAX);
    }

    @Override
    public void newera$set151(float hp, float max) {
        this.m_20088_().m_135381_(NE_HP, hp);
        this.m_20088_().m_135381_(NE_MAX, max);
    }

    @Override
    public Entity newera$owner151() {
        return this.getOwner();
    }

    @Override
    public int newera$variant151() {
        // Only one variant, 0, is reported.
        return 0;
    }

    @Override
    public void newera$break151() {
        AbilityCleanup151.destroy(this);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Damage handling is delegated entirely to AbilityHealth151.
        return AbilityHealth151.hurt(this, source, amount);
    }

    @Override
    public boolean m_6087_() {
        return AbilityHealth151.pickable(this);
    }

    static {
        // These ids are defined after TICKS, since this block runs after TICKS' initializer; data
        // ids for the class are given out in the order they are defined.
        NE_HP = SynchedEntityData.m_135353_(OmenCulverinEntity.class, EntityDataSerializers.f_135029_);
        NE_MAX = SynchedEntityData.m_135353_(OmenCulverinEntity.class, EntityDataSerializers.f_135029_);
    }
}
