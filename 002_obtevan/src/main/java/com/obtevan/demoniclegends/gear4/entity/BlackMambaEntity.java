/*
 * Drives a timed barrage anchored on its owner. On each update it drops arms older than
 * ARM_LIFETIME and, before MAX_LIFETIME, adds one new arm. On the server it then plays sounds,
 * spawns particles at waypoints and damages living entities in a box around each fist. Arms are
 * rebuilt from a Random seeded by entity id and tick, so a client makes the same arms from its own
 * tick counter instead of receiving them. The tick count reaches clients through the spawn payload
 * and the TICKS value, and lastHitTick, shared by all arms, limits how often one target is hit.
 */
package com.obtevan.demoniclegends.gear4.entity;

import com.obtevan.demoniclegends.gear4.Gear4Support;
import com.obtevan.demoniclegends.performance.CosmeticParticles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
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
 * Gear 4 — Black Mamba.
 *
 * While alive, launches one arm per tick from beside the owner's eyes. Each arm
 * travels 20–28 blocks along a zigzag of waypoints and damages living entities
 * near its fist.
 */
public class BlackMambaEntity extends Entity implements GeoEntity, IEntityAdditionalSpawnData {

    /**
     * Mirrors ticksAlive to clients: the server writes it after every update, and the client reads
     * it only to pull clientTicks forward when it has fallen behind.
     */
    private static final EntityDataAccessor<Integer> TICKS =
            SynchedEntityData.m_135353_(BlackMambaEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Arms are launched for ticks 0 to 99, while the entity is discarded once ticksAlive reaches
     * 108, so the arm launched at tick 99 still runs through all of its ages before removal.
     */
    public static final int MAX_LIFETIME = 100;
    /**
     * An arm lives for ages 0 to 7; its fist moves along the path during ages 0 to 5 and holds at
     * the tip for ages 6 and 7.
     */
    public static final int ARM_LIFETIME = 8;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private Entity owner;
    /**
     * -1 marks an unknown id, and getOwner only attempts a world lookup when it differs from -1.
     */
    private int ownerId = -1;
    private int ticksAlive = 0;
    /**
     * Client-side tick counter; getTicksAlive and the update both read it instead of ticksAlive
     * when running on the client.
     */
    private int clientTicks = 0;
    /**
     * Keyed by target UUID, holding the server tick of that target's last hit; it is shared by all
     * arms, so fists overlapping one target in the same tick deal damage once.
     */
    private final Map<UUID, Integer> lastHitTick = new HashMap<>();

    // ── arm data ──────────────────────────────────────────────────────────────
    public static class MambaArm {
        public final int armIndex;
        public final int launchTick;       // entity ticksAlive when launched
        public final List<Vec3> waypoints; // fist path, start to tip
        public final boolean isLeft;
        public final Vec3 travelDir;

        public MambaArm(int armIndex, int launchTick, List<Vec3> waypoints,
                        boolean isLeft, Vec3 travelDir) {
            this.armIndex = armIndex;
            this.launchTick = launchTick;
            this.waypoints = waypoints;
            this.isLeft = isLeft;
            this.travelDir = travelDir;
        }

        public int getAge(int currentTick) { return currentTick - launchTick; }
        /**
         * For example, an arm launched at tick 10 has age 7 at tick 17 and is expired at tick 18.
         */
        public boolean isExpired(int currentTick) { return getAge(currentTick) >= ARM_LIFETIME; }
    }

    private final List<MambaArm> activeArms = new ArrayList<>();

    public BlackMambaEntity(EntityType<? extends Entity> type,
                            net.minecraft.world.level.Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    /**
     * Moves the entity onto the owner's position and refits its box at once; bindOwner is still
     * called when owner is null.
     */
    public void setOwner(Entity owner) {
        this.owner = owner;
        if (owner != null) {
            this.ownerId = owner.m_19879_();
            this.m_6034_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
            updateBoundingBox();
        }
        Gear4Support.bindOwner(this, owner);
    }

    public Entity getOwner() {
        // The owner is looked up lazily by id because on the client only the id is known.
        if (owner == null && ownerId != -1) owner = this.m_9236_().m_6815_(ownerId);
        return owner;
    }
    public List<MambaArm> getActiveArms() { return activeArms; }
    /**
     * Returns the counter that the arm list on this side was built from, so callers see the same
     * tick as the arms.
     */
    public int getTicksAlive() { return this.m_9236_().m_5776_() ? clientTicks : ticksAlive; }

    /**
     * Builds a cube reaching 32 blocks from the entity's position along every axis; it must be
     * recomputed after every position change because nothing else derives it.
     */
    private void updateBoundingBox() {
        double x = this.m_20185_(), y = this.m_20186_(), z = this.m_20189_();
        this.m_20011_(new AABB(x - 32, y - 32, z - 32, x + 32, y + 32, z + 32));
    }

    public boolean m_6783_(double d) { return true; }

    @Override protected void m_8097_() { this.f_19804_.m_135372_(TICKS, 0); }

    @Override
    public void writeSpawnData(FriendlyByteBuf buf) {
        // Falls back to the stored id when the owner object has not been resolved yet, for example
        // on an entity that was loaded without one.
        buf.writeInt(owner != null ? owner.m_19879_() : ownerId);
        buf.writeInt(ticksAlive);
    }
    @Override
    public void readSpawnData(FriendlyByteBuf buf) {
        ownerId = buf.readInt();
        ticksAlive = buf.readInt();
        clientTicks = ticksAlive;
        Entity o = getOwner();
        if (o != null) {
            this.m_6034_(o.m_20185_(), o.m_20186_(), o.m_20189_());
            updateBoundingBox();
            // reconstruct arms for current tick window
            for (int t = Math.max(0, clientTicks - ARM_LIFETIME); t < clientTicks; t++) {
                spawnArmForTick(t, o);
            }
        }
    }
    @Override protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("ownerId", ownerId); tag.m_128405_("ticksAlive", ticksAlive);
    }
    @Override protected void m_7378_(CompoundTag tag) {
        // Runtime entity ids are session-specific; the owner is found again by its stored UUID.
        ownerId = -1; ticksAlive = tag.m_128451_("ticksAlive");
    }
    @Override public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The owner is resolved through Gear4Support; when it is missing or not alive, only the
        // server discards the entity, while the client just skips this update.
        Entity attachOwner = Gear4Support.resolveOwner(getOwner(), this);
        if (attachOwner == null || !attachOwner.m_6084_()) {
            if (!this.m_9236_().m_5776_()) this.m_146870_();
            return;
        }

        this.m_6034_(attachOwner.m_20185_(), attachOwner.m_20186_(), attachOwner.m_20189_());
        updateBoundingBox();

        // Both sides key expiry and the arm seed on this value, so their arm lists match as long
        // as their counters agree.
        int serverTick = this.m_9236_().m_5776_() ? clientTicks : ticksAlive;
        // Expiring before launching keeps at most eight arms in the list: ages 1 to 7 survive,
        // plus the new one at age 0.
        activeArms.removeIf(a -> a.isExpired(serverTick));
        if (serverTick < MAX_LIFETIME) spawnArmForTick(serverTick, attachOwner);

        // The client keeps its arm list current but skips sounds, particles and damage, which run
        // only on the server below.
        if (this.m_9236_().m_5776_()) {
            clientTicks++;
            int synced = this.f_19804_.m_135370_(TICKS);
            // The counter only moves forward: a lagging client jumps to the synced value, but a
            // client that is ahead is not pulled back.
            if (synced > clientTicks) clientTicks = synced;
            return;
        }

        ServerLevel sl = (ServerLevel) this.m_9236_();

        // punch sound every other tick
        if (serverTick % 2 == 0) {
            // Falls back to a built-in sound when the custom one is not registered; the same
            // lookup is repeated for every hit below.
            SoundEvent se = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("minepiece","strong_hit"));
            if (se == null) se = SoundEvents.f_12317_;
            sl.m_6263_(null, attachOwner.m_20185_(), attachOwner.m_20186_() + 1.2, attachOwner.m_20189_(), se, SoundSource.PLAYERS, 1.4f, 1.1f + (float)(Math.random()*0.3));
        }

        for (MambaArm arm : activeArms) {
            int age = arm.getAge(serverTick);

            // shockwave pops as the fist passes each waypoint
            if (age == 1 && arm.waypoints.size() > 1) spawnApexShockwave(sl, arm.waypoints.get(1));
            // Fist arrivals follow from 1.5 ticks per segment: waypoint 1 at age 1.5, 2 at age 3,
            // 3 at age 4.5 and the tip at age 6. The shockwaves at ages 1, 3 and 4 fire near those
            // passes, and the final impact fires as the fist lands at age 6.
            if (age == 3 && arm.waypoints.size() > 2) spawnApexShockwave(sl, arm.waypoints.get(2));
            if (age == 4 && arm.waypoints.size() > 3) spawnApexShockwave(sl, arm.waypoints.get(3));
            if (age == 6 && arm.waypoints.size() > 4) spawnFinalImpact(sl, arm.waypoints.get(4));

            Vec3 tip = getArmFistPos(arm, age);
            // thunder particles at the fist once it has reached the tip
            if (age >= 6) {
                // Errors from the particle lookup or send are swallowed, so a missing custom
                // particle does not abort damage for this arm.
                try {
                    var pt = ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("minepiece","particle_thunder_black"));
                    if (pt instanceof ParticleOptions op) CosmeticParticles.send(sl, op, tip.f_82479_, tip.f_82480_, tip.f_82481_, 3, 0.35, 0.35, 0.35, 0.08);
                } catch (Throwable ignored) {}
            }

            // A 5-block cube centered on the fist; for example, a fist at x 10 covers x 7.5 to
            // 12.5.
            AABB hitbox = new AABB(tip.f_82479_-2.5, tip.f_82480_-2.5, tip.f_82481_-2.5,
                                   tip.f_82479_+2.5, tip.f_82480_+2.5, tip.f_82481_+2.5);
            List<LivingEntity> targets = sl.m_45976_(LivingEntity.class, hitbox);
            for (LivingEntity target : targets) {
                if (target == attachOwner || !target.m_6084_()) continue;
                // The default of -10 makes a target's first contact pass the check below, because
                // serverTick minus -10 is at least 10.
                int last = lastHitTick.getOrDefault(target.m_20148_(), -10);
                // A target hit at tick 20 can be hit again at tick 23 but not at 21 or 22,
                // whichever arm touches it.
                if (serverTick - last < 3) continue;
                lastHitTick.put(target.m_20148_(), serverTick);
                // Deals 22 damage through a source built from this entity and the owner, and the
                // owner itself is skipped above.
                target.m_6469_(this.m_9236_().m_269111_().m_269525_(this, attachOwner), 22f);
                // Knockback follows the horizontal part of the arm's punch direction scaled by
                // 0.7, with a fixed 0.22 upward.
                target.m_5997_(arm.travelDir.f_82479_ * 0.7, 0.22, arm.travelDir.f_82481_ * 0.7);
                spawnHitParticles(sl, target);
                SoundEvent snd = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("minepiece","strong_hit"));
                if (snd == null) snd = SoundEvents.f_12317_;
                sl.m_6263_(null, tip.f_82479_, tip.f_82480_, tip.f_82481_, snd, SoundSource.PLAYERS, 1.5f, 1.0f + (float)(Math.random()*0.3));
            }
        }

        // Incremented last, so this update's arms, expiry and hit timestamps all used the value
        // before the increment.
        ticksAlive++;
        this.f_19804_.m_135381_(TICKS, ticksAlive);
        if (ticksAlive >= MAX_LIFETIME + 8) this.m_146870_();
    }

    // ── spawn an arm whose job is to strike from a far wide angle ──────────────
    private void spawnArmForTick(int tick, Entity attach) {
        // seeded per entity and tick so server and client build the same arm
        long seed = ((long) this.m_19879_() << 32) ^ ((long) tick * 2654435761L);
        Random rng = new Random(seed);

        Vec3 eye = attach.m_146892_();
        Vec3 fwd = attach.m_20154_().m_82541_();
        // right is fwd crossed with world up; when the owner looks almost straight up or down the
        // product nears zero, so a horizontal vector derived from yaw replaces it.
        Vec3 right = fwd.m_82537_(new Vec3(0, 1, 0));
        if (right.m_82556_() < 1e-3) {
            float yawRad = (float) Math.toRadians(attach.m_146908_());
            right = new Vec3(-Math.cos(yawRad), 0.0D, -Math.sin(yawRad)).m_82541_();
        } else right = right.m_82541_();
        // Completes a frame perpendicular to both fwd and right, so waypoint offsets along right
        // and up never shift the fist along the punch line.
        Vec3 up = right.m_82537_(fwd).m_82541_();

        // Even ticks launch on the right and odd ticks on the left, so consecutive arms alternate;
        // tick 7, for example, is a left arm.
        boolean isLeft = (tick % 2 == 1);
        double sideSign = isLeft ? -1.0 : 1.0;

        // launch from just in front of the eyes, offset to one side
        double startForward = 0.28 + (rng.nextDouble() - 0.5) * 0.05;
        // The side offset stays between 0.58 and 0.62 blocks, mirrored by sideSign.
        double startSide = sideSign * (0.58 + rng.nextDouble() * 0.04);
        double startUp = 0.03 + (rng.nextDouble() - 0.5) * 0.05;

        Vec3 arm0 = eye
            .m_82549_(fwd.m_82490_(startForward))
            .m_82549_(right.m_82490_(startSide))
            .m_82549_(up.m_82490_(startUp));

        // punch direction: fan out around the look direction
        double reach = 20.0 + rng.nextDouble() * 8.0; // 20–28 blocks
        // Horizontal spread is within plus or minus 22 degrees and vertical within plus or minus
        // 13 degrees.
        double fanH = Math.toRadians((rng.nextDouble() - 0.5) * 44.0);
        double fanV = Math.toRadians((rng.nextDouble() - 0.5) * 26.0);
        // With both angles zero this is exactly fwd; the final normalization removes any small
        // deviation from unit length.
        Vec3 toward = fwd.m_82490_(Math.cos(fanH) * Math.cos(fanV))
            .m_82549_(right.m_82490_(Math.sin(fanH)))
            .m_82549_(up.m_82490_(Math.sin(fanV))).m_82541_();

        // three intermediate waypoints that zigzag around the punch line
        int pattern = rng.nextInt(3);
        // ex values offset along right and ey values along up, for waypoints 1, 2 and 3 in turn;
        // the flipped sign on the middle waypoint makes the zigzag.
        double exL, exL1, exLf, eyL, eyL1, eyLf;
        if (pattern == 1) {
            // vertical zigzag with small sideways jitter
            double uS = rng.nextBoolean() ? 1.0 : -1.0;
            eyL = uS * (2.8 + rng.nextDouble() * 1.8); exL = (rng.nextDouble()-0.5)*2.0;
            eyL1 = -uS * (3.0 + rng.nextDouble()*2.0); exL1 = (rng.nextDouble()-0.5)*2.2;
            eyLf = uS * (2.2 + rng.nextDouble()*1.6); exLf = (rng.nextDouble()-0.5)*1.8;
        } else if (pattern == 2) {
            // diagonal zigzag
            double uS = rng.nextBoolean() ? 1.0 : -1.0;
            exL = sideSign * (2.4 + rng.nextDouble() * 1.4); eyL = uS * (2.2 + rng.nextDouble()*1.4);
            exL1 = -sideSign * (2.6 + rng.nextDouble()*1.6); eyL1 = -uS * (2.4 + rng.nextDouble()*1.5);
            exLf = sideSign * (2.0 + rng.nextDouble()*1.2); eyLf = uS * (1.8 + rng.nextDouble()*1.2);
        } else {
            // sideways zigzag with small vertical jitter
            exL = sideSign * (2.8 + rng.nextDouble() * 1.8); eyL = (rng.nextDouble()-0.5)*1.8;
            exL1 = -sideSign * (3.0 + rng.nextDouble()*2.0); eyL1 = (rng.nextDouble()-0.5)*2.0;
            exLf = sideSign * (2.2 + rng.nextDouble()*1.6); eyLf = (rng.nextDouble()-0.5)*1.6;
        }

        // Waypoints sit at a quarter, half and three quarters of reach along the punch line plus
        // their offsets. With reach 24 they are 6, 12 and 18 blocks out, while the tip at 24 has
        // no offset and lies exactly on the line.
        Vec3 arm1 = arm0.m_82549_(toward.m_82490_(reach*0.25)).m_82549_(right.m_82490_(exL)).m_82549_(up.m_82490_(eyL));
        Vec3 arm2 = arm0.m_82549_(toward.m_82490_(reach*0.5)).m_82549_(right.m_82490_(exL1)).m_82549_(up.m_82490_(eyL1));
        Vec3 arm3 = arm0.m_82549_(toward.m_82490_(reach*0.75)).m_82549_(right.m_82490_(exLf)).m_82549_(up.m_82490_(eyLf));
        Vec3 tip   = arm0.m_82549_(toward.m_82490_(reach));

        List<Vec3> wp = new ArrayList<>(5);
        wp.add(arm0); wp.add(arm1); wp.add(arm2); wp.add(arm3); wp.add(tip);
        activeArms.add(new MambaArm(tick, tick, wp, isLeft, toward));
    }

    // returns the fist world position for an arm at the given age, interpolated along the waypoints
    private Vec3 getArmFistPos(MambaArm arm, int age) {
        // A path without five points falls back to the entity's own position.
        if (arm.waypoints.size() < 5) return this.m_20182_();
        if (age >= 6) return arm.waypoints.get(4); // stay at fist during hold

        // each segment takes 1.5 ticks
        float phase = age / 1.5f;
        // Clamping to 3 keeps seg + 1 within index 4. For example, age 4 gives phase 2.67, seg 2
        // and t 0.67, two thirds of the way from waypoint 2 to 3.
        int seg = Math.min(3, (int) phase);
        float t = phase - seg;
        Vec3 a = arm.waypoints.get(seg);
        Vec3 b = arm.waypoints.get(seg + 1);
        return a.m_82549_(b.m_82546_(a).m_82490_(t));
    }

    /**
     * The smaller effect fired as the fist passes a waypoint: one custom shockwave particle plus
     * four vanilla particles.
     */
    private void spawnApexShockwave(ServerLevel sl, Vec3 at) {
        try {
            var pt = ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("minepiece","particle_shockwave"));
            if (pt instanceof ParticleOptions op) CosmeticParticles.send(sl, op, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0.05, 0.05, 0.05, 0.0);
        } catch (Throwable ignored) {}
        CosmeticParticles.send(sl, ParticleTypes.f_123796_, at.f_82479_, at.f_82480_, at.f_82481_, 4, 0.2, 0.2, 0.2, 0.03);
    }

    private void spawnFinalImpact(ServerLevel sl, Vec3 at) {
        // shockwave + black thunder + burst + sound
        try {
            var pt = ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("minepiece","particle_shockwave"));
            if (pt instanceof ParticleOptions op) CosmeticParticles.send(sl, op, at.f_82479_, at.f_82480_, at.f_82481_, 2, 0.1, 0.1, 0.1, 0.0);
        } catch (Throwable ignored) {}
        try {
            var pt2 = ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("minepiece","particle_thunder_black"));
            if (pt2 instanceof ParticleOptions op2) CosmeticParticles.send(sl, op2, at.f_82479_, at.f_82480_, at.f_82481_, 8, 0.4, 0.4, 0.4, 0.1);
        } catch (Throwable ignored) {}
        CosmeticParticles.send(sl, ParticleTypes.f_123796_, at.f_82479_, at.f_82480_, at.f_82481_, 8, 0.3, 0.3, 0.3, 0.05);

        // Uses the same fallback sound as the update, played louder and at a fixed pitch at the
        // tip.
        SoundEvent snd = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("minepiece","strong_hit"));
        if (snd == null) snd = SoundEvents.f_12317_;
        sl.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, snd, SoundSource.PLAYERS, 1.6f, 1.0f);
    }

    private void spawnHitParticles(ServerLevel sl, LivingEntity target) {
        // Particles center one block above the target's position rather than at the fist.
        double x = target.m_20185_(), y = target.m_20186_() + 1.0, z = target.m_20189_();
        try {
            var pt = ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("minepiece","particle_thunder_black"));
            if (pt instanceof ParticleOptions op) CosmeticParticles.send(sl, op, x, y, z, 10, 0.3, 0.3, 0.3, 0.08);
        } catch (Throwable ignored) {}
        CosmeticParticles.send(sl, ParticleTypes.f_123796_, x, y, z, 6, 0.25, 0.25, 0.25, 0.04);
    }

    @Override public void registerControllers(AnimatableManager.ControllerRegistrar c) {
        // A single controller that returns CONTINUE every frame without setting any animation
        // itself.
        c.add(new AnimationController<>(this, "controller", 0, s -> PlayState.CONTINUE));
    }
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return this.cache; }
}
