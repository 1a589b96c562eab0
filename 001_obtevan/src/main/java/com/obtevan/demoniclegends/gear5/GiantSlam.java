/*
 * Runs a timed giant grab-and-slam move, plus a shorter stomping "step" variant, for
 * LuffyWanoCountryEntity on the server. begin checks every precondition, stores a Cast for the
 * owner in a per-level map, and writes attribute values that the public readers start, targetId,
 * step and scale rely on. tick advances the Cast once per game tick from the highest-priority
 * living tick handler: it moves the owner, carries or stomps the victim, and deals the final
 * damage and explosion. cancel removes the Cast, restores the saved size and gravity flag, and
 * sets a cooldown. The victim is marked through persistent NBT keys that the living handler and
 * release read.
 */
package com.obtevan.demoniclegends.gear5;

import com.obtevan.demoniclegends.ImpactExplosion;
import com.obtevan.demoniclegends.LegendDamage;
import com.obtevan.demoniclegends.expansion.ExpansionCombat;
import com.obtevan.demoniclegends.fenrir.FenrirSpace;
import com.obtevan.demoniclegends.joyboy.JoyboyRegistry;
import com.obtevan.demoniclegends.update19822.GearFive81;
import com.obtevan.demoniclegends.wind.WindSpace;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class GiantSlam {

    /**
     * Set on the owner for the whole cast and stored in persistent data, so tick and cancel can
     * still clean up after the in-memory Cast is gone.
     */
    private static final String ACTIVE = "GiantSlamActive166";

    /**
     * Game tick before which begin refuses a new slam; STEP_NEXT is the same for the step variant,
     * and cancel writes both.
     */
    private static final String NEXT = "GiantSlamReady166";

    /**
     * The owner's size attribute value from before begin forced it to 15; cancel restores it, or
     * 1.0 if the key is missing.
     */
    private static final String SIZE = "GiantSlamSize166";

    /**
     * Used on both owner and victim to save the value read by m_20068_ before the cast, which is
     * later restored through m_20242_.
     */
    private static final String GRAVITY = "GiantSlamGravity166";

    private static final String STEP_NEXT = "GiantStepReady169";

    /**
     * Stored on the victim with the owner's UUID; while present, begin and the grab step refuse to
     * take that victim again.
     */
    private static final String CAPTOR = "GiantSlamCaptor166";

    /**
     * Tick after which the living handler releases a captive even if the cast never cleaned up.
     */
    private static final String UNTIL = "GiantSlamLease166";

    /**
     * Casts are kept only in memory, keyed by level and then owner UUID; the weak level keys let
     * the map of an unloaded level be dropped, and an owner left with ACTIVE but no Cast is
     * cancelled on its next tick.
     */
    private static final Map<ServerLevel, Map<UUID, Cast>> CASTS = new WeakHashMap<>();

    /**
     * Snapshot of one cast, taken in begin and then updated by tick.
     */
    private static final class Cast {

        final UUID victim;

        /**
         * Game tick when begin ran; tick computes age as the current tick minus this value.
         */
        final long start;

        final Vec3 origin;

        /**
         * Horizontal unit direction from the owner's starting point toward the victim, which sets
         * the owner's facing and the slam path.
         */
        final Vec3 forward;

        /**
         * Captured before begin sets the size attribute to 15, so placeOwner multiplies these base
         * values by the policy scale for each age.
         */
        final float baseHeight;

        final float baseWidth;

        /**
         * True for the step variant, which lasts 52 ticks; the slam lasts 118.
         */
        final boolean step;

        /**
         * Last tick processed, so tick does its work only once per game tick even though begin and
         * the living event both call it; MIN_VALUE lets the first call run.
         */
        long last = Long.MIN_VALUE;

        boolean caught;

        /**
         * Set once the final blow lands; after that, tick only holds the owner in place until the
         * duration runs out.
         */
        boolean hit;

        /**
         * Step stomps dealt so far, capped at 5.
         */
        int hits;

        /**
         * Slam path points: pickup is where the victim was grabbed (the step variant overwrites it
         * every tick), release is the hand point at age 78, and landing is the ground point found
         * once after age 78.
         */
        Vec3 pickup;

        Vec3 release;

        Vec3 landing;

        Cast(LuffyWanoCountryEntity owner, LivingEntity victim, long start, boolean step) {
            this.victim = victim.m_20148_();
            this.start = start;
            origin = owner.m_20182_();
            baseHeight = owner.m_20206_();
            baseWidth = owner.m_20205_();
            this.step = step;

            // Y is zeroed so the owner faces only horizontally; if the victim is almost straight
            // above or below, the squared length is below 1e-4 and +Z is used instead of
            // normalizing a near-zero vector.
            Vec3 forward = victim.m_20182_().m_82546_(origin).m_82542_(1.0, 0.0, 1.0);
            this.forward = forward.m_82556_() < 1.0E-4 ? new Vec3(0.0, 0.0, 1.0) : forward.m_82541_();
        }
    }

    public static boolean eligible(Entity entity) {
        return entity instanceof LuffyWanoCountryEntity;
    }

    private static Map<UUID, Cast> casts(ServerLevel level) {
        return CASTS.computeIfAbsent(level, ignored -> new HashMap<>());
    }

    /**
     * Returns the stored start tick plus one, or 0 when the owner is not eligible, has no
     * attributes, or the attribute is not registered, so any value above 0 means a cast is
     * running.
     */
    public static double start(Entity entity) {
        if (!eligible(entity) || ((LivingEntity) entity).m_21204_() == null || !JoyboyRegistry.SLAM_START.isPresent()) {
            return 0.0;
        }

        AttributeInstance instance = ((LivingEntity) entity).m_21051_(JoyboyRegistry.SLAM_START.get());
        return instance == null ? 0.0 : instance.m_22115_();
    }

    /**
     * -1 means no target; the entity id is stored as a double and cast back to int.
     */
    public static int targetId(Entity entity) {
        if (!eligible(entity) || ((LivingEntity) entity).m_21204_() == null || !JoyboyRegistry.SLAM_TARGET.isPresent()) {
            return -1;
        }

        AttributeInstance instance = ((LivingEntity) entity).m_21051_(JoyboyRegistry.SLAM_TARGET.get());
        return instance == null ? -1 : (int) instance.m_22115_();
    }

    /**
     * True only when GIANT_MOVE is exactly 1.0, which begin writes for the step variant and cancel
     * resets to 0.
     */
    public static boolean step(Entity entity) {
        if (!eligible(entity) || ((LivingEntity) entity).m_21204_() == null || !JoyboyRegistry.GIANT_MOVE.isPresent()) {
            return false;
        }

        AttributeInstance instance = ((LivingEntity) entity).m_21051_(JoyboyRegistry.GIANT_MOVE.get());
        return instance != null && instance.m_22115_() == 1.0;
    }

    public static String clip(Entity entity) {
        return step(entity) ? "giant_step" : "giant_grab_slam";
    }

    public static boolean running(Entity entity) {
        return start(entity) > 0.0;
    }

    /**
     * Rebuilds the server's age from the attribute by subtracting the +1 offset and adding the
     * partial tick. For example, attribute 1001 at game time 1010 with partial 0.5 gives age 10.5.
     * When no cast is running, the scale comes from ExpansionCombat instead, and either result
     * passes through GearFive81.
     */
    public static float scale(Entity entity, float partial) {
        double start = start(entity);
        double age = entity.m_9236_().m_46467_() - (start - 1.0) + partial;

        float scale = start <= 0.0
            ? ExpansionCombat.giantScale(entity, partial)
            : step(entity) ? GiantStepPolicy.scale(age) : GiantSlamPolicy.scale(age);
        return GearFive81.scale(entity, scale, partial);
    }

    /**
     * Rejects null, the owner itself, candidates in another level, allies according to
     * LegendDamage, candidates failing the m_6084_ or m_5833_ checks, and server players for whom
     * m_7500_ is true.
     */
    private static boolean enemy(LuffyWanoCountryEntity owner, LivingEntity candidate) {
        return candidate != null
            && candidate.m_6084_()
            && candidate != owner
            && candidate.m_9236_() == owner.m_9236_()
            && !candidate.m_5833_()
            && !LegendDamage.ally(owner, candidate)
            && (!(candidate instanceof ServerPlayer player) || !player.m_7500_());
    }

    /**
     * The public entry always starts the slam variant; the step variant is reachable only through
     * the package-level overload.
     */
    public static boolean begin(LuffyWanoCountryEntity owner, LivingEntity victim) {
        return begin(owner, victim, false);
    }

    static boolean begin(LuffyWanoCountryEntity owner, LivingEntity victim, boolean step) {
        // Every check runs before any state changes. The cooldown is read per variant, the victim
        // must be within 8 blocks (squared distance 64), must not already be held, and its height
        // and width may be at most 15 times the owner's.
        if (!eligible(owner)
            || !(owner.m_9236_() instanceof ServerLevel level)
            || !owner.m_6084_()
            || owner.m_21525_()
            || !StandaloneGears.five(owner)
            || running(owner)
            || !enemy(owner, victim)
            || level.m_46467_() < owner.getPersistentData().m_128454_(step ? STEP_NEXT : NEXT)
            || owner.m_20280_(victim) > 64.0
            || !owner.m_20096_()
            || victim.getPersistentData().m_128403_(CAPTOR)
            || victim.m_20159_()
            || victim.m_20160_()
            || victim.m_20206_() > owner.m_20206_() * 15.0F
            || victim.m_20205_() > owner.m_20205_() * 15.0F) {
            return false;
        }

        AttributeInstance start = owner.m_21051_(JoyboyRegistry.SLAM_START.get());
        AttributeInstance target = owner.m_21051_(JoyboyRegistry.SLAM_TARGET.get());
        AttributeInstance size = owner.m_21051_(JoyboyRegistry.SIZE.get());
        AttributeInstance move = owner.m_21051_(JoyboyRegistry.GIANT_MOVE.get());
        // A missing attribute ends the attempt before the Cast is stored or any data is written.
        if (start == null || size == null || target == null || move == null) {
            return false;
        }

        /*
         * The giant body needs much more room than a normal mob. Reject the
         * slam before changing any state instead of phasing through terrain.
         */
        AABB maximum = new AABB(
            owner.m_20185_() - owner.m_20205_() * 7.5,
            owner.m_20186_() + 0.05,
            owner.m_20189_() - owner.m_20205_() * 7.5,
            owner.m_20185_() + owner.m_20205_() * 7.5,
            owner.m_20186_() + owner.m_20206_() * 15.0F + (step ? 0.0 : 10.0),
            owner.m_20189_() + owner.m_20205_() * 7.5
        );
        // The box is 15 times the owner's width across and 15 times its height tall, plus 10
        // blocks for the slam. For example, a 0.6 by 1.8 owner needs a 9-block-wide, 37-block-tall
        // space for the slam, or 27 blocks for the step.
        if (!clear(level, owner, maximum)) {
            return false;
        }

        StandaloneGears.finish(owner);
        Cast cast = new Cast(owner, victim, level.m_46467_(), step);
        casts(level).put(owner.m_20148_(), cast);

        // The size and gravity values are saved before the lines below overwrite them, so cancel
        // can put them back.
        CompoundTag data = owner.getPersistentData();
        data.m_128379_(ACTIVE, true);
        data.m_128347_(SIZE, size.m_22115_());
        data.m_128379_(GRAVITY, owner.m_20068_());

        target.m_22100_(victim.m_19879_());
        // The +1 keeps the value above zero even for a cast started at game time 0, which running
        // depends on.
        start.m_22100_(cast.start + 1L);
        size.m_22100_(15.0);
        move.m_22100_(step ? 1.0 : 0.0);

        owner.m_20242_(true);
        owner.m_21573_().m_26573_();
        owner.m_20256_(Vec3.f_82478_);

        // Slam uses 39 and step uses 40; tick rewrites "skill" every tick and cancel sets both
        // keys back to 0.
        int skill = step ? 40 : 39;
        data.m_128347_("skill", skill);
        data.m_128405_("NewEraLuffyActive", skill);

        int length = step ? 52 : 118;
        // The SKILL effect lasts two ticks longer than the cast itself.
        owner.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SKILL.get(), length + 2, 0, false, false));
        owner.setAnimation(clip(owner));
        owner.setAnimationProcedure(clip(owner));
        owner.m_6210_();

        // Applies the first frame in the same tick; cast.last then makes the living handler's call
        // for this tick return early.
        tick(owner);
        return true;
    }

    /**
     * Returns true while the cast is active, which makes the living handler cancel the owner's
     * normal tick; every path that ends the cast calls cancel and returns false.
     */
    public static boolean tick(LuffyWanoCountryEntity owner) {
        if (!eligible(owner) || !(owner.m_9236_() instanceof ServerLevel level)) {
            return false;
        }

        Cast cast = casts(level).get(owner.m_20148_());
        if (cast == null) {
            // Persistent data or the attribute says a cast is running but no Cast exists, for
            // example after a reload, so the leftover state is restored.
            if (owner.getPersistentData().m_128471_(ACTIVE) || running(owner)) {
                cancel(owner);
            }
            return false;
        }

        long time = level.m_46467_();
        if (cast.last == time) {
            return true;
        }
        cast.last = time;

        // The victim is null when the level cannot resolve its UUID to a living entity.
        LivingEntity victim = level.m_8791_(cast.victim) instanceof LivingEntity living ? living : null;

        int age = (int) (time - cast.start);
        // The enemy check is skipped once the hit has landed, so a victim killed by the final blow
        // does not cut the closing ticks short.
        if (age < 0
            || age >= (cast.step ? 52 : 118)
            || !owner.m_6084_()
            || owner.m_21525_()
            || !StandaloneGears.five(owner)
            || owner.m_21023_(MinepieceModMobEffects.STUN.get())
            || owner.m_21023_(MinepieceModMobEffects.SEA_POWER.get())
            || !cast.hit && !enemy(owner, victim)) {
            cancel(owner);
            return false;
        }

        // Motion and the gravity flag are forced every tick so that nothing else moves the owner
        // during the cast.
        owner.m_21573_().m_26573_();
        owner.m_6858_(false);
        owner.m_20242_(true);
        owner.m_20256_(Vec3.f_82478_);
        owner.f_19789_ = 0.0F;

        // The step variant stays at its origin, while the slam follows GiantSlamPolicy's path for
        // the current age.
        Vec3 base = cast.step ? cast.origin : GiantSlamPolicy.owner(cast.origin, age);
        // The owner is moved only after its scaled body has been swept along the whole path; a
        // blocked path ends the cast.
        if (!placeOwner(level, owner, cast, base, age)) {
            cancel(owner);
            return false;
        }
        owner.m_6034_(base.f_82479_, base.f_82480_, base.f_82481_);

        // Turns forward into a yaw in degrees: (0,0,1) gives 0 and (1,0,0) gives -90.
        float yaw = (float) Math.toDegrees(Math.atan2(-cast.forward.f_82479_, cast.forward.f_82481_));
        owner.m_146922_(yaw);
        owner.m_5618_(yaw);
        owner.m_5616_(yaw);
        owner.m_6210_();

        owner.getPersistentData().m_128347_("skill", cast.step ? 40.0 : 39.0);

        // The first 10 ticks are wind-up with no contact.
        if (age < 10 || cast.hit) {
            return true;
        }

        if (cast.step) {
            if (victim == null) {
                cancel(owner);
                return false;
            }

            cast.pickup = victim.m_20182_();
            // Stomps happen only on the ticks GiantStepPolicy marks as contact, and only until
            // five hits have landed.
            if (GiantStepPolicy.contact(age) && cast.hits < 5) {
                cast.hits++;

                for (LivingEntity candidate : FenrirSpace.nearby(owner, cast.pickup, 4.0)) {
                    double distance = owner.m_20182_().m_82557_(
                        WindSpace.nearest(candidate.m_20191_(), owner.m_20182_())
                    );
                    // A candidate is hit only if the nearest point of its box is within 12 blocks
                    // of the owner (squared distance 144) and its Y is within 15 of the origin.
                    if (distance > 144.0 || Math.abs(candidate.m_20186_() - cast.origin.f_82480_) > 15.0) {
                        continue;
                    }

                    candidate.f_19802_ = 0;
                    candidate.m_6469_(owner.m_269291_().m_269333_(owner), 60.0F);
                }

                // The last stomp ends the step and leaves a crater
                if (cast.hits == 5) {
                    cast.hit = true;
                    // The crater is centred 0.6 below the victim's last position so that it
                    // reaches the ground under it.
                    ImpactExplosion.detonateBounded(level, owner, null, cast.pickup.m_82520_(0.0, -0.6, 0.0), 3.0F, 4.0F, true, true, 3.0F, 4.0F);
                }
            }
            return true;
        }

        if (!cast.caught) {
            // The grab happens once, at age 10, and needs the victim within 10 blocks (squared
            // distance 100) and not already held by another captor.
            if (victim == null
                || owner.m_20280_(victim) > 100.0
                || victim.getPersistentData().m_128403_(CAPTOR)) {
                cancel(owner);
                return false;
            }

            cast.caught = true;
            cast.pickup = victim.m_20182_();
            CompoundTag victimData = victim.getPersistentData();
            victimData.m_128362_(CAPTOR, owner.m_20148_());
            victimData.m_128379_(GRAVITY, victim.m_20068_());
            // Adds 20 ticks of grace after the cast's length; for example, a slam started at tick
            // 1000 expires at 1138.
            victimData.m_128356_(UNTIL, cast.start + (cast.step ? 52 : 118) + 20L);
            victim.m_20242_(true);
        }

        if (victim == null) {
            cancel(owner);
            return false;
        }

        Vec3 destination;
        // For ages 10 to 17, the victim is blended from the pickup point toward the hand position
        // at age 18 with factor (age-10)/8, going from 0 at age 10 to 0.875 at age 17. The
        // half-height offset centres the victim on the hand.
        if (age < 18) {
            Vec3 pinnacle = GiantSlamPolicy.owner(cast.origin, 18.0);
            destination = GiantSlamPolicy.hand(pinnacle, cast.forward, 18.0)
                .m_82520_(0.0, -victim.m_20206_() * 0.5, 0.0);
            destination = cast.pickup.m_165921_(destination, GiantSlamPolicy.smooth((age - 10) / 8.0));
        } else if (age <= 78) {
            destination = GiantSlamPolicy.hand(GiantSlamPolicy.owner(cast.origin, age), cast.forward, age)
                .m_82520_(0.0, -victim.m_20206_() * 0.5, 0.0);
            if (age == 78) {
                cast.release = destination;
            }
        } else {
            // If the age-78 frame was never processed, the release point is recomputed here. The
            // landing point is estimated 5 base heights above the policy's landing spot and then
            // dropped to the floor once.
            if (cast.release == null) {
                cast.release = GiantSlamPolicy.hand(GiantSlamPolicy.owner(cast.origin, 78.0), cast.forward, 78.0)
                    .m_82520_(0.0, -victim.m_20206_() * 0.5, 0.0);
            }
            if (cast.landing == null) {
                Vec3 estimated = GiantSlamPolicy.landing(cast.origin, cast.forward)
                    .m_82520_(0.0, cast.baseHeight * 5.0F, 0.0);
                cast.landing = floor(level, estimated);
            }
            if (cast.landing == null) {
                cancel(owner);
                return false;
            }

            // After release, the victim flies along GiantSlamPolicy.launch from the release point
            // to the landing point.
            destination = GiantSlamPolicy.launch(cast.release, cast.landing, age);
        }

        if (!move(level, victim, destination)) {
            cancel(owner);
            return false;
        }

        // Landing is always set here, because ages from 79 onward pass through the branch above or
        // cancel. Since hit is set, the 260 damage and the explosion happen once.
        if (age >= 84) {
            cast.hit = true;
            release(victim);
            victim.f_19789_ = 0.0F;
            victim.m_20256_(new Vec3(0.0, -0.1, 0.0));
            victim.f_19802_ = 0;
            victim.m_6469_(
                owner.m_269291_().m_269333_(owner),
                260.0F
            );
            ImpactExplosion.detonateBounded(
                level,
                owner,
                null,
                cast.landing.m_82520_(0.0, -0.6, 0.0),
                7.0F,
                10.0F,
                true,
                true,
                7.0F,
                10.0F
            );
        }

        return true;
    }

    /**
     * Sweeps the owner's box, scaled for this age, from its current position to the destination in
     * steps of at most 0.4 blocks. More than 64 steps, which is over 25.6 blocks, is refused.
     */
    private static boolean placeOwner(
        ServerLevel level,
        LuffyWanoCountryEntity owner,
        Cast cast,
        Vec3 destination,
        int age
    ) {
        float scale = cast.step ? GiantStepPolicy.scale(age) : GiantSlamPolicy.scale(age);
        double widthRadius = cast.baseWidth * scale * 0.5;

        Vec3 current = owner.m_20182_();
        int steps = Math.max(1, (int) Math.ceil(current.m_82554_(destination) / 0.4));
        if (steps > 64) {
            return false;
        }

        for (int index = 1; index <= steps; index++) {
            Vec3 checked = current.m_165921_(destination, index / (double) steps);
            AABB body = new AABB(
                checked.f_82479_ - widthRadius,
                checked.f_82480_ + 0.05,
                checked.f_82481_ - widthRadius,
                checked.f_82479_ + widthRadius,
                checked.f_82480_ + cast.baseHeight * scale,
                checked.f_82481_ + widthRadius
            );

            if (!clear(level, owner, body)) {
                return false;
            }
        }

        return true;
    }

    /**
     * True only when the four bottom corners of the box pass m_46805_ and m_186434_ returns
     * nothing for the entity and box; callers raise the box bottom slightly so that the ground
     * underneath is not counted.
     */
    private static boolean clear(ServerLevel level, Entity owner, AABB body) {
        for (double x : new double[] { body.f_82288_, body.f_82291_ }) {
            for (double z : new double[] { body.f_82290_, body.f_82293_ }) {
                if (!level.m_46805_(BlockPos.m_274561_(x, body.f_82289_, z))) {
                    return false;
                }
            }
        }

        return !level.m_186434_(owner, body).iterator().hasNext();
    }

    /**
     * Refuses jumps over 24 blocks, sweeps the victim's own box in steps of at most 0.4, and
     * teleports it with zero motion only if every step is clear.
     */
    private static boolean move(ServerLevel level, LivingEntity victim, Vec3 destination) {
        Vec3 current = victim.m_20182_();
        double total = current.m_82554_(destination);
        if (total > 24.0) {
            return false;
        }

        int checks = Math.max(1, (int) Math.ceil(total / 0.4));
        for (int index = 1; index <= checks; index++) {
            Vec3 probe = current.m_165921_(destination, index / (double) checks);
            double radius = victim.m_20205_() * 0.5;
            AABB body = new AABB(
                probe.f_82479_ - radius,
                probe.f_82480_ + 0.02,
                probe.f_82481_ - radius,
                probe.f_82479_ + radius,
                probe.f_82480_ + victim.m_20206_(),
                probe.f_82481_ + radius
            );
            if (!clear(level, victim, body)) {
                return false;
            }
        }

        victim.m_20256_(Vec3.f_82478_);
        victim.f_19789_ = 0.0F;
        victim.m_6021_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
        return true;
    }

    /**
     * Walks down at most 64 blocks, stopping at the m_141937_ limit; it returns null if a block
     * fails m_46805_ or nothing solid is found. A full block at y=63 gives y 64.05.
     */
    private static Vec3 floor(ServerLevel level, Vec3 start) {
        BlockPos pos = BlockPos.m_274446_(start);
        for (int depth = 0; depth < 64 && pos.m_123342_() >= level.m_141937_(); depth++, pos = pos.m_7495_()) {
            if (!level.m_46805_(pos)) {
                return null;
            }

            VoxelShape shape = level.m_8055_(pos).m_60812_(level, pos);
            if (!shape.m_83281_()) {
                return new Vec3(
                    start.f_82479_,
                    pos.m_123342_() + shape.m_83297_(Direction.Axis.Y) + 0.05,
                    start.f_82481_
                );
            }
        }

        return null;
    }

    /**
     * Only entities carrying CAPTOR are changed: the saved gravity flag is restored and all three
     * victim keys are removed.
     */
    private static void release(LivingEntity target) {
        CompoundTag data = target.getPersistentData();
        if (!data.m_128403_(CAPTOR)) {
            return;
        }

        target.m_20242_(data.m_128471_(GRAVITY));
        target.f_19789_ = 0.0F;
        data.m_128473_(CAPTOR);
        data.m_128473_(GRAVITY);
        data.m_128473_(UNTIL);
    }

    /**
     * Returns early when no Cast, ACTIVE flag or running attribute exists, so repeated calls do
     * nothing.
     */
    public static void cancel(LuffyWanoCountryEntity owner) {
        if (!eligible(owner) || !(owner.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        Cast cast = casts(level).remove(owner.m_20148_());
        CompoundTag data = owner.getPersistentData();
        // The variant is read before the GIANT_MOVE attribute is reset below, because step(owner)
        // depends on it.
        boolean wasStep = cast != null ? cast.step : step(owner);
        if (cast == null && !data.m_128471_(ACTIVE) && !running(owner)) {
            return;
        }

        if (cast != null && level.m_8791_(cast.victim) instanceof LivingEntity victim) {
            release(victim);
        }

        // The attributes go back to the idle values that start, targetId and step treat as "not
        // running".
        AttributeInstance start = owner.m_21051_(JoyboyRegistry.SLAM_START.get());
        if (start != null) {
            start.m_22100_(0.0);
        }

        AttributeInstance target = owner.m_21051_(JoyboyRegistry.SLAM_TARGET.get());
        if (target != null) {
            target.m_22100_(-1.0);
        }

        AttributeInstance move = owner.m_21051_(JoyboyRegistry.GIANT_MOVE.get());
        if (move != null) {
            move.m_22100_(0.0);
        }

        AttributeInstance size = owner.m_21051_(JoyboyRegistry.SIZE.get());
        if (size != null) {
            size.m_22100_(data.m_128441_(SIZE) ? data.m_128459_(SIZE) : 1.0);
        }

        if (data.m_128441_(GRAVITY)) {
            owner.m_20242_(data.m_128471_(GRAVITY));
        }

        // Both variants get a 300-tick cooldown, counted from the moment of cancel.
        data.m_128356_(
            wasStep ? STEP_NEXT : NEXT,
            level.m_46467_() + (wasStep ? 300 : 300)
        );
        data.m_128473_(ACTIVE);
        data.m_128473_(SIZE);
        data.m_128473_(GRAVITY);
        data.m_128347_("skill", 0.0);
        data.m_128405_("NewEraLuffyActive", 0);
        data.m_128405_("NewEraLuffyGap", 12);
        owner.m_21195_(MinepieceModMobEffects.SKILL.get());
        owner.setAnimation("undefined");
        owner.setAnimationProcedure("empty");
        owner.m_6210_();
    }

    /**
     * Runs at the highest priority so the cast moves the owner before other handlers, and cancels
     * the owner's tick while tick returns true.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void living(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        if (eligible(entity) && tick((LuffyWanoCountryEntity) entity)) {
            event.setCanceled(true);
            return;
        }

        CompoundTag data = entity.getPersistentData();
        if (!data.m_128403_(CAPTOR)) {
            return;
        }

        // A captive is released once its captor is gone or no longer holding it, either side fails
        // m_6084_, or the UNTIL tick has passed.
        Entity owner = level.m_8791_(data.m_128342_(CAPTOR));
        Cast cast = owner == null ? null : casts(level).get(owner.m_20148_());
        if (cast == null
            || !cast.victim.equals(entity.m_20148_())
            || !owner.m_6084_()
            || !entity.m_6084_()
            || level.m_46467_() > data.m_128454_(UNTIL)) {
            release(entity);
            return;
        }

        // Held victims have their motion cleared each tick; only Mob victims also have their tick
        // event cancelled.
        entity.m_20256_(Vec3.f_82478_);
        entity.f_19789_ = 0.0F;
        if (entity instanceof Mob) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void leave(EntityLeaveLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        Entity entity = event.getEntity();
        if (eligible(entity)) {
            cancel((LuffyWanoCountryEntity) entity);
        }

        if (entity instanceof LivingEntity living && living.getPersistentData().m_128403_(CAPTOR)) {
            if (level.m_8791_(living.getPersistentData().m_128342_(CAPTOR))
                instanceof LuffyWanoCountryEntity owner) {
                cancel(owner);
            }
            release(living);
        }
    }

    @SubscribeEvent
    public static void size(EntityEvent.Size event) {
        if (!eligible(event.getEntity())) {
            return;
        }

        float scale = scale(event.getEntity(), 0.0F);
        if (scale == 1.0F) {
            return;
        }

        event.setNewSize(event.getNewSize().m_20388_(scale));
        event.setNewEyeHeight(event.getNewEyeHeight() * scale);
    }

    private GiantSlam() {
    }
}
