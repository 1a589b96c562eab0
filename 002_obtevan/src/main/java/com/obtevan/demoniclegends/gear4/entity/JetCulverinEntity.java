/*
 * Spawns a stationary attack entity that, on the server, sweeps a moving hit point along a
 * wave-shaped path of six waypoints built once from the owner's eye position and look direction,
 * damaging and launching each living target it reaches. setOwner, or a lazy lookup in getOwner,
 * builds the waypoints. Spawn data copies the owner id, tick count and waypoints to the client,
 * where the tick only pins the position and keeps a local counter in step with the synced TICKS
 * value. The server tick interpolates the hit point over the first ten ticks, fires shockwaves and
 * the final impact on odd ticks, and removes the entity at MAX_LIFETIME or when the owner is gone.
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
 * Jet Culverin — il colpo percorre una traiettoria a onde tra sei waypoint
 * e colpisce i nemici lungo il tragitto, fino all'impatto finale.
 */
public class JetCulverinEntity extends Entity implements GeoEntity, IEntityAdditionalSpawnData {

    /**
     * Tick count written by the server after every server tick; the client reads it only to pull
     * its local counter forward.
     */
    private static final EntityDataAccessor<Integer> TICKS =
            SynchedEntityData.m_135353_(JetCulverinEntity.class, EntityDataSerializers.f_135028_);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * UUIDs of targets already damaged, so each target is hit at most once before tick 9 and once
     * more from tick 9 on.
     */
    private final Set<UUID> hitEntities = new HashSet<>();
    private Entity owner;
    /**
     * A value of -1 means no known owner id, so getOwner performs no lookup.
     */
    private int ownerId = -1;
    /**
     * Server-side age, raised once per server tick after the damage step and also sent in spawn
     * data.
     */
    private int ticksAlive = 0;
    /**
     * Client-side age, seeded from the spawned ticksAlive and never allowed to fall behind TICKS.
     */
    private int clientTicks = 0;

    /**
     * From tick 10 to tick 34 the hit point stays on the last waypoint, so the box there can catch
     * new targets for 25 more ticks after the final impact.
     */
    public static final int MAX_LIFETIME = 35;

    // Apex e valli della traiettoria
    private final List<Vec3> waypoints = new ArrayList<>(6);
    /**
     * Set once six waypoints exist; initWaypoints then refuses to rebuild, so the path stays fixed
     * at the owner's pose when it was first built, even if the owner later moves.
     */
    private boolean waypointsInitialized = false;

    public JetCulverinEntity(EntityType<? extends Entity> type, Level level) {
        super(type, level);
        this.f_19794_ = true; // no physics
    }

    /**
     * Builds the path at once from the entity's current pose. If no owner is set before the first
     * tick, the tick builds it instead. bindOwner is called even when the entity is null.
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
        // Resolves lazily from the id, which covers the client after spawn data; the waypoints are
        // built the first time an owner is found.
        if (owner == null && ownerId != -1) {
            owner = this.m_9236_().m_6815_(ownerId);
            if (owner != null && !waypointsInitialized) {
                initWaypoints(owner);
            }
        }
        return owner;
    }

    /**
     * Calcola 6 waypoints della traiettoria:
     * [0] = inizio (davanti agli occhi del player)
     * [1] = apex 1  (alto, +6.5)
     * [2] = valle 1 (basso, -4.5)
     * [3] = apex 2  (alto, +6.5)
     * [4] = valle 2 (basso, -3.5)
     * [5] = fine    (32 blocchi avanti)
     */
    private void initWaypoints(Entity entity) {
        // A null entity or an already built path leaves the list and position untouched.
        if (entity == null || waypointsInitialized) return;

        Vec3 eye = entity.m_146892_();
        Vec3 lookDir = entity.m_20154_().m_82541_();

        Vec3 worldUp = new Vec3(0, 1, 0);
        Vec3 flatRight = lookDir.m_82537_(worldUp);
        // When the look direction yields a near-zero flatRight (below 0.001), a horizontal vector
        // built from the m_146908_ angle in radians replaces it, so the side and up axes stay
        // defined.
        if (flatRight.m_82556_() < 0.001) {
            float yaw = (float) Math.toRadians(entity.m_146908_());
            flatRight = new Vec3(-Math.cos(yaw), 0, -Math.sin(yaw));
        }
        flatRight = flatRight.m_82541_();
        // flatUp is normalised like flatRight, so every offset below is measured in blocks along
        // these axes.
        Vec3 flatUp = flatRight.m_82537_(lookDir).m_82541_();

        // inizio: lieve offset laterale + leggermente sotto
        Vec3 start = eye
                .m_82549_(lookDir.m_82490_(0.85))
                .m_82549_(flatRight.m_82490_(-0.58))
                .m_82549_(flatUp.m_82490_(-0.2));

        // punti alternati alto/basso lungo la direzione di sguardo
        Vec3 p1 = start.m_82549_(lookDir.m_82490_(6.0))
                       .m_82549_(flatUp.m_82490_(6.5))
                       .m_82549_(flatRight.m_82490_(-0.8));

        // The forward distances are 6, 12.5, 19, 25.5 and 32, each 6.5 blocks apart, while the up
        // offsets alternate +6.5, -4.5, +6.5, -3.5 and the side offsets swing between -0.8 and
        // 0.8, narrowing to -0.6 and 0.6.
        Vec3 p2 = start.m_82549_(lookDir.m_82490_(12.5))
                       .m_82549_(flatUp.m_82490_(-4.5))
                       .m_82549_(flatRight.m_82490_(0.8));

        Vec3 p3 = start.m_82549_(lookDir.m_82490_(19.0))
                       .m_82549_(flatUp.m_82490_(6.5))
                       .m_82549_(flatRight.m_82490_(-0.6));

        Vec3 p4 = start.m_82549_(lookDir.m_82490_(25.5))
                       .m_82549_(flatUp.m_82490_(-3.5))
                       .m_82549_(flatRight.m_82490_(0.6));

        // The end point has no up or side offset: it lies 32 blocks straight ahead of start.
        Vec3 p5 = start.m_82549_(lookDir.m_82490_(32.0));

        // Clearing first keeps exactly six entries, even if spawn data had left a partial list.
        waypoints.clear();
        waypoints.add(start);
        waypoints.add(p1);
        waypoints.add(p2);
        waypoints.add(p3);
        waypoints.add(p4);
        waypoints.add(p5);
        waypointsInitialized = true;

        // Sposta l'entità al primo waypoint
        this.m_6034_(start.f_82479_, start.f_82480_, start.f_82481_);
        updateBoundingBox();
    }

    private void updateBoundingBox() {
        // With an incomplete path the current box is kept as it is.
        if (waypoints.size() < 6) return;
        double minX = Double.POSITIVE_INFINITY, minY = Double.POSITIVE_INFINITY, minZ = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY, maxZ = Double.NEGATIVE_INFINITY;
        for (Vec3 w : waypoints) {
            minX = Math.min(minX, w.f_82479_); minY = Math.min(minY, w.f_82480_); minZ = Math.min(minZ, w.f_82481_);
            maxX = Math.max(maxX, w.f_82479_); maxY = Math.max(maxY, w.f_82480_); maxZ = Math.max(maxZ, w.f_82481_);
        }
        // Pads the waypoints' extent by 3 on every side; for example, waypoints spanning x from 0
        // to 32 give a box from -3 to 35.
        this.m_20011_(new AABB(minX - 3, minY - 3, minZ - 3, maxX + 3, maxY + 3, maxZ + 3));
    }

    /**
     * Returns the internal list itself, so callers see any later clear and refill.
     */
    public List<Vec3> getWaypoints() { return waypoints; }

    public int getTicksAlive() {
        // Uses the same side test as the tick: the client side reports clientTicks and the server
        // side reports ticksAlive.
        return this.m_9236_().m_5776_() ? clientTicks : ticksAlive;
    }

    @Override
    public boolean m_6783_(double distance) { return true; }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(TICKS, 0);
    }

    // ---- Sync ----

    @Override
    public void writeSpawnData(FriendlyByteBuf buf) {
        // Prefers the live owner's id over the cached one. The write order (id, ticks, count, then
        // x, y, z per waypoint) must match readSpawnData exactly.
        buf.writeInt(owner != null ? owner.m_19879_() : ownerId);
        buf.writeInt(ticksAlive);
        buf.writeInt(waypoints.size());
        for (Vec3 w : waypoints) {
            buf.writeDouble(w.f_82479_);
            buf.writeDouble(w.f_82480_);
            buf.writeDouble(w.f_82481_);
        }
    }

    @Override
    public void readSpawnData(FriendlyByteBuf buf) {
        this.ownerId = buf.readInt();
        this.ticksAlive = buf.readInt();
        // Seeds the client counter so a late-joining client starts from the server's age, not from
        // zero.
        this.clientTicks = this.ticksAlive;

        int count = buf.readInt();
        waypoints.clear();
        for (int i = 0; i < count; i++) {
            waypoints.add(new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()));
        }
        // With fewer than six waypoints the client rebuilds the path from its own view of the
        // owner. If the owner isn't resolvable yet, getOwner in a later tick retries.
        if (count >= 6) {
            waypointsInitialized = true;
            updateBoundingBox();
        } else {
            Entity e = getOwner();
            if (e != null) initWaypoints(e);
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) { tag.m_128405_("ownerId", ownerId); }
    @Override
    protected void m_7378_(CompoundTag tag) { this.ownerId = -1; }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses the Forge spawning packet, which carries the writeSpawnData payload because the
        // class implements IEntityAdditionalSpawnData.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    // ---- Tick principale ----

    @Override
    public void m_8119_() {
        super.m_8119_();

        // A missing or dead owner ends the attack: the server removes the entity and the client
        // just stops ticking it.
        Entity liveOwner = Gear4Support.resolveOwner(getOwner(), this);
        if (liveOwner == null || !liveOwner.m_6084_()) {
            if (!this.m_9236_().m_5776_()) this.m_146870_();
            return;
        }

        // Covers an owner that was first found in this tick.
        if (!waypointsInitialized) initWaypoints(liveOwner);
        // Returning here also skips ticksAlive++, so the lifetime doesn't advance until a full
        // path exists.
        if (waypoints.size() < 6) return;

        // Mantiene l'entità fissa al primo waypoint
        Vec3 pos = waypoints.get(0);
        this.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        updateBoundingBox();

        // The client does no damage or effects. Its counter grows by one per tick and jumps up to
        // TICKS when it lags, but it is never pulled back.
        if (this.m_9236_().m_5776_()) {
            clientTicks++;
            int serverTicks = this.f_19804_.m_135370_(TICKS);
            if (serverTicks > clientTicks) clientTicks = serverTicks;
            return;
        }

        int t = ticksAlive;

        // ---- Calcola posizione e direzione nel tick corrente ----
        // Ogni segmento dura 2 tick; interpolazione lineare tra i waypoint:
        //   segmento (t/2) intero + frazione
        Vec3 posNow;
        Vec3 dirNow;
        if (t < 10) {
            // Trace: t=0 gives seg 0 and frac 0.5, the midpoint between start and p1; t=1 gives
            // frac 1.0, exactly p1; t=8 gives seg 4 and frac 0.5; t=9 gives seg 4 and frac 1.0,
            // exactly p5. The cap at 4 keeps seg+1 within index 5.
            int seg = Math.min(4, t / 2);
            double frac = (t % 2 + 1.0) / 2.0; // 0.5 → 1.0
            Vec3 segStart = waypoints.get(seg);
            Vec3 segEnd   = waypoints.get(seg + 1);
            posNow = segStart.m_82549_(segEnd.m_82546_(segStart).m_82490_(frac));
            // The current segment's direction, later used to launch targets.
            dirNow = segEnd.m_82546_(segStart).m_82541_();
        } else {
            // From tick 10 onward the point rests on the end waypoint, with the direction of the
            // last segment.
            posNow = waypoints.get(5);
            dirNow = waypoints.get(5).m_82546_(waypoints.get(4)).m_82541_();
        }

        // Shockwave ai punti di apex/valle alle transizioni
        ServerLevel sl = (ServerLevel) this.m_9236_();
        // Odd ticks are exactly when posNow lands on a waypoint (t=1 on p1 through t=9 on p5), so
        // each shockwave matches the point's arrival.
        if (t == 1)  spawnApexShockwave(sl, waypoints.get(1));
        if (t == 3)  spawnApexShockwave(sl, waypoints.get(2));
        if (t == 5)  spawnApexShockwave(sl, waypoints.get(3));
        if (t == 7)  spawnApexShockwave(sl, waypoints.get(4));
        // impatto finale
        if (t == 9)  spawnFinalImpact(sl, waypoints.get(5));

        // Particelle follow
        try {
            // Trailing particles appear only from tick 9 onward, at the end point. A missing or
            // non-ParticleOptions registry entry is skipped, and any Throwable is swallowed so a
            // cosmetic failure can't stop the damage step.
            if (t >= 9 && ForgeRegistries.PARTICLE_TYPES.getValue(
                    new ResourceLocation("minepiece", "particle_thunder_black")) instanceof ParticleOptions ph) {
                CosmeticParticles.send(sl, ph, posNow.f_82479_, posNow.f_82480_, posNow.f_82481_, 5, 0.4, 0.4, 0.4, 0.08);
            }
        } catch (Throwable ignored) {}

        // ---- Danno: ogni nemico colpito una volta per fase ----
        // Reset della lista all'impatto finale: ogni nemico può essere colpito di nuovo una volta
        if (t == 9) hitEntities.clear();

        // A cube 5 blocks wide centred on the current hit point.
        AABB hitBox = new AABB(
                posNow.f_82479_ - 2.5, posNow.f_82480_ - 2.5, posNow.f_82481_ - 2.5,
                posNow.f_82479_ + 2.5, posNow.f_82480_ + 2.5, posNow.f_82481_ + 2.5);
        List<LivingEntity> nearby = this.m_9236_().m_45976_(LivingEntity.class, hitBox);

        for (LivingEntity target : nearby) {
            // The owner, dead entities and targets already in hitEntities are skipped.
            if (target == liveOwner) continue;
            if (!target.m_6084_()) continue;
            if (hitEntities.contains(target.m_20148_())) continue;

            // The UUID is recorded before damage, so the target counts as hit for this phase
            // whatever the damage call does.
            hitEntities.add(target.m_20148_());

            DamageSource ds = liveOwner != null
                    ? this.m_9236_().m_269111_().m_269525_(this, liveOwner)
                    : this.m_9236_().m_269111_().m_269387_();
            // Fixed 70 per hit; because the set is cleared only at tick 9, one target can take at
            // most two hits, 140 in total.
            target.m_6469_(ds, 70.0F);

            // Launch: direzione avanti + upward per effetto onda
            target.m_5997_(dirNow.f_82479_ * 2.4, Math.max(0.4, dirNow.f_82480_ * 2.0), dirNow.f_82481_ * 2.4);

            spawnHitParticles(sl, target);

            SoundEvent hitSnd = ForgeRegistries.SOUND_EVENTS.getValue(
                    new ResourceLocation("minepiece", "strong_hit"));
            // Falls back to a vanilla sound when the custom one isn't registered.
            if (hitSnd == null) hitSnd = SoundEvents.f_12317_;
            // Pitch varies randomly between 0.9 and 1.1.
            this.m_9236_().m_6263_(null, posNow.f_82479_, posNow.f_82480_, posNow.f_82481_,
                    hitSnd, SoundSource.PLAYERS, 1.8F, 0.9F + (float) (Math.random() * 0.2));
        }

        // The increment comes after all checks, so the t tested above is the pre-increment value;
        // TICKS is then set to match for clients.
        ticksAlive++;
        this.f_19804_.m_135381_(TICKS, ticksAlive);

        // The server ticks with t from 0 to 34, so removal happens after 35 ticks.
        if (ticksAlive >= MAX_LIFETIME) {
            this.m_146870_();
        }
    }

    /**
     * At each apex or valley: two custom shockwave particles if registered, ten vanilla particles,
     * and a hit sound at volume 1.3 with pitch from 1.4 to 1.7.
     */
    private void spawnApexShockwave(ServerLevel sl, Vec3 pos) {
        try {
            if (ForgeRegistries.PARTICLE_TYPES.getValue(
                    new ResourceLocation("minepiece", "particle_shockwave")) instanceof ParticleOptions sw) {
                CosmeticParticles.send(sl, sw, pos.f_82479_, pos.f_82480_, pos.f_82481_, 2, 0.1, 0.1, 0.1, 0.0);
            }
        } catch (Throwable ignored) {}
        CosmeticParticles.send(sl, ParticleTypes.f_123796_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 10, 0.3, 0.3, 0.3, 0.05);
        SoundEvent s = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("minepiece", "strong_hit"));
        if (s == null) s = SoundEvents.f_12317_;
        sl.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, s, SoundSource.PLAYERS, 1.3F, 1.4F + (float) (Math.random() * 0.3));
    }

    /**
     * Final impact at the end waypoint, using larger particle counts and spread than a shockwave,
     * plus a louder (2.2), lower (0.85 pitch) fixed-pitch sound.
     */
    private void spawnFinalImpact(ServerLevel sl, Vec3 pos) {
        try {
            if (ForgeRegistries.PARTICLE_TYPES.getValue(
                    new ResourceLocation("minepiece", "particle_shockwave")) instanceof ParticleOptions sw) {
                CosmeticParticles.send(sl, sw, pos.f_82479_, pos.f_82480_, pos.f_82481_, 4, 0.2, 0.2, 0.2, 0.0);
            }
        } catch (Throwable ignored) {}
        try {
            if (ForgeRegistries.PARTICLE_TYPES.getValue(
                    new ResourceLocation("minepiece", "particle_thunder_black")) instanceof ParticleOptions th) {
                CosmeticParticles.send(sl, th, pos.f_82479_, pos.f_82480_, pos.f_82481_, 25, 0.8, 0.8, 0.8, 0.15);
            }
        } catch (Throwable ignored) {}
        CosmeticParticles.send(sl, ParticleTypes.f_123796_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 25, 0.6, 0.6, 0.6, 0.1);
        SoundEvent s = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("minepiece", "strong_hit"));
        if (s == null) s = SoundEvents.f_12317_;
        sl.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, s, SoundSource.PLAYERS, 2.2F, 0.85F);
    }

    /**
     * Spawns at the target's x and z with m_20188_ as height. Each custom type is looked up
     * separately, so one missing type doesn't suppress the other.
     */
    private void spawnHitParticles(ServerLevel sl, LivingEntity target) {
        try {
            if (ForgeRegistries.PARTICLE_TYPES.getValue(
                    new ResourceLocation("minepiece", "particle_hit")) instanceof ParticleOptions hp) {
                CosmeticParticles.send(sl, hp, target.m_20185_(), target.m_20188_(), target.m_20189_(), 6, 0.3, 0.3, 0.3, 0.05);
            }
        } catch (Throwable ignored) {}
        try {
            if (ForgeRegistries.PARTICLE_TYPES.getValue(
                    new ResourceLocation("minepiece", "particle_thunder_black")) instanceof ParticleOptions th) {
                CosmeticParticles.send(sl, th, target.m_20185_(), target.m_20188_(), target.m_20189_(), 12, 0.4, 0.4, 0.4, 0.1);
            }
        } catch (Throwable ignored) {}
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar data) {
        // A single controller with zero transition ticks that always continues; it sets no
        // animation of its own.
        data.add(new AnimationController<>(this, "controller", 0, state -> PlayState.CONTINUE));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
