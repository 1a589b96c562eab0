/*
 * Runs a timed grab-and-slam or stomp move for one giant entity type on the server, keyed by the
 * owner's UUID in a per-level map of in-memory casts. begin checks range, cooldown, target and
 * headroom, stores the cast, writes the start tick, target, size and move mode into entity
 * attributes, and runs the first tick at once. tick then drives each frame from the cast's age: it
 * places the grown owner, hits or carries the victim, and ends through cancel, which restores
 * size, gravity and attributes and sets the cooldown. The event handlers feed ticks, hold the
 * captive still, clean up when either side leaves, and rescale the owner's hitbox from the same
 * start tick.
 */
package com.obtevan.demoniclegends.gear5;

import com.obtevan.demoniclegends.ImpactExplosion;
import com.obtevan.demoniclegends.LegendDamage;
import com.obtevan.demoniclegends.expansion.ExpansionCombat;
import com.obtevan.demoniclegends.fenrir.FenrirSpace;
import com.obtevan.demoniclegends.joyboy.JoyboyRegistry;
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
     * Persistent-data keys: ACTIVE marks a live cast, SIZE and GRAVITY save the owner's values for
     * restoring, NEXT and STEP_NEXT hold cooldown end ticks, and CAPTOR and UNTIL are written on
     * the victim.
     */
    private static final String ACTIVE = "GiantSlamActive166";
    private static final String NEXT = "GiantSlamReady166";
    private static final String SIZE = "GiantSlamSize166";
    private static final String GRAVITY = "GiantSlamGravity166";
    private static final String STEP_NEXT = "GiantStepReady169";
    private static final String CAPTOR = "GiantSlamCaptor166";
    private static final String UNTIL = "GiantSlamLease166";

    /**
     * Weakly keyed by level, so a dropped level loses its casts; casts are never saved, and the
     * persistent ACTIVE flag is how a cast missing from this map is still found and cleaned up.
     */
    private static final Map<ServerLevel, Map<UUID, Cast>> CASTS = new WeakHashMap<>();

    /**
     * State of one cast, fixed at begin except for the progress fields below, which tick updates.
     */
    private static final class Cast {
        final UUID victim;
        final long start;
        final Vec3 origin;
        final Vec3 forward;
        final float baseHeight;
        final float baseWidth;
        final boolean step;

        /**
         * Starts at the lowest long so the first tick never matches it and is never skipped.
         */
        long last = Long.MIN_VALUE;
        boolean caught;
        boolean hit;
        int hits;
        /**
         * pickup is where the victim was when it was first caught or, for the step, its latest
         * position; release and landing are the throw's start and end.
         */
        Vec3 pickup;
        Vec3 release;
        Vec3 landing;

        Cast(LuffyWanoCountryEntity owner, LivingEntity victim, long start, boolean step) {
            this.victim = victim.m_20148_();
            this.start = start;
            this.origin = owner.m_20182_();
            this.baseHeight = owner.m_20206_();
            this.baseWidth = owner.m_20205_();
            this.step = step;
            // Horizontal direction from owner to victim; when the victim is almost straight above
            // or below, the length is too small to normalise and +Z is used.
            Vec3 between = victim.m_20182_().m_82546_(origin).m_82542_(1.0, 0.0, 1.0);
            this.forward = between.m_82556_() < 0.0001 ? new Vec3(0.0, 0.0, 1.0) : between.m_82541_();
        }
    }

    /**
     * Only this entity type can cast; every public entry point checks it first.
     */
    public static boolean eligible(Entity entity) {
        return entity instanceof LuffyWanoCountryEntity;
    }

    private static Map<UUID, Cast> casts(ServerLevel level) {
        return CASTS.computeIfAbsent(level, ignored -> new HashMap<>());
    }

    /**
     * Start tick plus one while a cast runs and 0 otherwise; any missing attribute or registry
     * entry also gives 0, which reads as not running.
     */
    public static double start(Entity entity) {
        if (!eligible(entity) || !(entity instanceof LivingEntity living) || living.m_21204_() == null || !JoyboyRegistry.SLAM_START.isPresent())
            return 0.0;
        AttributeInstance attribute = living.m_21051_(JoyboyRegistry.SLAM_START.get());
        return attribute == null ? 0.0 : attribute.m_22115_();
    }

    /**
     * Entity id of the victim, or -1 when unset or unavailable.
     */
    public static int targetId(Entity entity) {
        if (!eligible(entity) || !(entity instanceof LivingEntity living) || living.m_21204_() == null || !JoyboyRegistry.SLAM_TARGET.isPresent())
            return -1;
        AttributeInstance attribute = living.m_21051_(JoyboyRegistry.SLAM_TARGET.get());
        return attribute == null ? -1 : (int) attribute.m_22115_();
    }

    /**
     * Step mode is stored as exactly 1.0 in the move attribute; any other value means the slam.
     */
    public static boolean step(Entity entity) {
        if (!eligible(entity) || !(entity instanceof LivingEntity living) || living.m_21204_() == null || !JoyboyRegistry.GIANT_MOVE.isPresent())
            return false;
        AttributeInstance attribute = living.m_21051_(JoyboyRegistry.GIANT_MOVE.get());
        return attribute != null && attribute.m_22115_() == 1.0;
    }

    public static String clip(Entity entity) {
        return step(entity) ? "giant_step" : "giant_grab_slam";
    }

    /**
     * begin writes now + 1, so a cast started at tick 0 still reads as 1 and counts as running.
     */
    public static boolean running(Entity entity) {
        return start(entity) > 0.0;
    }

    public static float scale(Entity entity, float partial) {
        double start = start(entity);
        // Subtracting start minus one gives ticks since the cast began, plus the partial tick: a
        // cast begun at tick 1000 stores 1001, so at tick 1010 with partial 0.5 elapsed is 10.5.
        double elapsed = entity.m_9236_().m_46467_() - (start - 1.0) + partial;
        // Outside a cast the scale comes from the other giant form instead.
        if (start <= 0.0) return ExpansionCombat.giantScale(entity, partial);
        return step(entity) ? GiantStepPolicy.scale(elapsed) : GiantSlamPolicy.scale(elapsed);
    }

    /**
     * A valid target is alive, in the same level, not the owner, not an ally, not flagged by the
     * 5833 check, and not a player for whom the 7500 check holds.
     */
    private static boolean enemy(LuffyWanoCountryEntity owner, LivingEntity target) {
        return target != null && target.m_6084_() && target != owner && target.m_9236_() == owner.m_9236_()
                && !target.m_5833_() && !LegendDamage.ally(owner, target)
                && !(target instanceof ServerPlayer player && player.m_7500_());
    }

    public static boolean begin(LuffyWanoCountryEntity owner, LivingEntity target) {
        return begin(owner, target, false);
    }

    /**
     * Checks run from cheapest to costliest; only after all pass is any state written, so a false
     * result leaves owner and target untouched.
     */
    static boolean begin(LuffyWanoCountryEntity owner, LivingEntity target, boolean step) {
        if (!eligible(owner) || !(owner.m_9236_() instanceof ServerLevel level) || !owner.m_6084_()
                || owner.m_21525_() || !StandaloneGears.five(owner) || running(owner)
                || !enemy(owner, target)) return false;
        long now = level.m_46467_();
        CompoundTag data = owner.getPersistentData();
        // Each mode has its own cooldown key, so using one move does not block the other.
        if (now < data.m_128454_(step ? STEP_NEXT : NEXT)) return false;
        if (owner.m_20280_(target) > 64.0 || !owner.m_20096_()) return false;
        CompoundTag targetData = target.getPersistentData();
        // A victim already held by another caster, riding or ridden, or more than five times the
        // owner's height or width is refused.
        if (targetData.m_128403_(CAPTOR) || target.m_20159_() || target.m_20160_()
                || target.m_20206_() > owner.m_20206_() * 5.0f
                || target.m_20205_() > owner.m_20205_() * 5.0f) {
            return false;
        }
        var startAttribute = owner.m_21051_(JoyboyRegistry.SLAM_START.get());
        var sizeAttribute = owner.m_21051_(JoyboyRegistry.SIZE.get());
        // All four attributes are needed, since tick and cancel write to them; one missing one
        // refuses the cast.
        if (startAttribute == null || sizeAttribute == null
                || owner.m_21051_(JoyboyRegistry.SLAM_TARGET.get()) == null
                || owner.m_21051_(JoyboyRegistry.GIANT_MOVE.get()) == null)
            return false;

        // Room above the owner for the grown body; the slam also needs extra headroom for the lift.
        AABB room = new AABB(owner.m_20185_() - owner.m_20205_() * 2.5, owner.m_20186_() + 0.05,
                owner.m_20189_() - owner.m_20205_() * 2.5, owner.m_20185_() + owner.m_20205_() * 2.5,
                owner.m_20186_() + owner.m_20206_() * 5.0f + (step ? 0.0 : 10.0), owner.m_20189_() + owner.m_20205_() * 2.5);
        // The box spans 2.5 widths to each side and five heights up, matching the 5.0 size set
        // below; the slam adds 10 blocks for the lift.
        if (!clear(level, owner, room)) return false;
        StandaloneGears.finish(owner);

        // The cast is stored before the attributes are set so that tick, called at the end, finds
        // it.
        Cast cast = new Cast(owner, target, now, step);
        casts(level).put(owner.m_20148_(), cast);
        data.m_128379_(ACTIVE, true);
        // Original size and gravity flag are saved here so cancel can put them back even without
        // the in-memory cast.
        data.m_128347_(SIZE, sizeAttribute.m_22115_());
        data.m_128379_(GRAVITY, owner.m_20068_());
        owner.m_21051_(JoyboyRegistry.SLAM_TARGET.get()).m_22100_(target.m_19879_());
        // Setting size to 5.0 and the start tick drives scale(); m_6210_ below refreshes
        // dimensions so the size handler applies it.
        startAttribute.m_22100_(now + 1L);
        sizeAttribute.m_22100_(5.0);
        owner.m_21051_(JoyboyRegistry.GIANT_MOVE.get()).m_22100_(step ? 1.0 : 0.0);
        owner.m_20242_(true);
        owner.m_21573_().m_26573_();
        owner.m_20256_(Vec3.f_82478_);
        int effectAnimation = step ? 40 : 39;
        data.m_128347_("skill", effectAnimation);
        data.m_128405_("NewEraLuffyActive", effectAnimation);
        // The skill effect lasts the cast length, 52 or 118 ticks, plus 2.
        owner.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SKILL.get(), (step ? 52 : 118) + 2, 0, false, false));
        owner.setAnimation(clip(owner));
        owner.setAnimationProcedure(clip(owner));
        owner.m_6210_();
        // Runs age 0 in the same tick; cast.last then stops the tick event from running it twice.
        tick(owner);
        return true;
    }

    /**
     * Returns true while the cast controls the owner, which makes the tick handler cancel the
     * owner's normal tick.
     */
    public static boolean tick(LuffyWanoCountryEntity owner) {
        if (!eligible(owner) || !(owner.m_9236_() instanceof ServerLevel level)) return false;
        Cast cast = casts(level).get(owner.m_20148_());
        if (cast == null) {
            // Persisted state says a cast runs but none is in memory, so the leftovers are
            // cleared.
            if (owner.getPersistentData().m_128471_(ACTIVE) || running(owner)) cancel(owner);
            return false;
        }

        long now = level.m_46467_();
        // Guards against a second call in one tick, such as from begin and then the tick event.
        if (cast.last == now) return true;
        cast.last = now;
        LivingEntity target = level.m_8791_(cast.victim) instanceof LivingEntity value ? value : null;
        int age = (int) (now - cast.start);
        int duration = cast.step ? 52 : 118;

        // Any of these ends the cast: time out of range, death, losing the gear-five state, stun
        // or sea-power effects, or, until the hit lands, the target no longer being a valid enemy.
        if (age < 0 || age >= duration || !owner.m_6084_() || owner.m_21525_()
                || !StandaloneGears.five(owner)
                || owner.m_21023_(MinepieceModMobEffects.STUN.get())
                || owner.m_21023_(MinepieceModMobEffects.SEA_POWER.get())
                || !cast.hit && !enemy(owner, target)) {
            cancel(owner);
            return false;
        }

        // Each tick pins the owner: no pathing, no movement, no gravity, no fall distance, so only
        // the code below moves it.
        owner.m_21573_().m_26573_();
        owner.m_6858_(false);
        owner.m_20242_(true);
        owner.m_20256_(Vec3.f_82478_);
        owner.f_19789_ = 0.0f;
        // The step keeps the owner at its start point; the slam follows a path over time from the
        // origin.
        Vec3 ownerGoal = cast.step ? cast.origin : GiantSlamPolicy.owner(cast.origin, age);
        // The path to the goal is checked for blocks at the scaled size for this age; if blocked
        // the cast ends rather than clipping through.
        if (!placeOwner(level, owner, cast, ownerGoal, age)) {
            cancel(owner);
            return false;
        }
        // Yaw from the forward vector: forward (0,0,1) gives 0 degrees and (1,0,0) gives -90.
        float yaw = (float) Math.toDegrees(Math.atan2(-cast.forward.f_82479_, cast.forward.f_82481_));
        owner.m_6034_(ownerGoal.f_82479_, ownerGoal.f_82480_, ownerGoal.f_82481_);
        owner.m_146922_(yaw);
        owner.m_5618_(yaw);
        owner.m_5616_(yaw);
        owner.m_6210_();
        owner.getPersistentData().m_128347_("skill", cast.step ? 40.0 : 39.0);

        // The first 10 ticks are wind-up only, and once the hit has landed the owner is just held
        // in place until the cast times out.
        if (age < 10 || cast.hit) return true;
        if (cast.step) {
            if (target == null) {
                cancel(owner);
                return false;
            }
            // The stomp aims at the victim's current position each tick.
            cast.pickup = target.m_20182_();
            // At most five hits, each on a contact tick chosen by the step policy.
            if (!GiantStepPolicy.contact(age) || cast.hits >= 5) return true;
            cast.hits++;
            for (LivingEntity hit : FenrirSpace.nearby(owner, cast.pickup, 4.0)) {
                // Skips entities whose hitbox is more than 144 from the owner by this distance
                // test, or more than 5 blocks above or below the start height.
                if (owner.m_20182_().m_82557_(WindSpace.nearest(hit.m_20191_(), owner.m_20182_())) > 144.0
                        || Math.abs(hit.m_20186_() - cast.origin.f_82480_) > 5.0) continue;
                // The damage cooldown is cleared first so rapid hits on contact ticks still count.
                hit.f_19802_ = 0;
                hit.m_6469_(owner.m_269291_().m_269333_(owner), 60.0f);
            }
            // The fifth hit ends the stomp with an explosion just below the last aimed position.
            if (cast.hits == 5) {
                cast.hit = true;
                ImpactExplosion.detonateBounded(level, owner, null, cast.pickup.m_82520_(0.0, -0.6, 0.0),
                        3.0f, 4.0f, true, true, 3.0f, 4.0f);
            }
            return true;
        }

        // The catch happens once, on the first tick past wind-up; a target out of range or already
        // held elsewhere ends the cast.
        if (!cast.caught) {
            if (target == null || owner.m_20280_(target) > 100.0
                    || target.getPersistentData().m_128403_(CAPTOR)) {
                cancel(owner);
                return false;
            }
            cast.caught = true;
            cast.pickup = target.m_20182_();
            CompoundTag targetData = target.getPersistentData();
            targetData.m_128362_(CAPTOR, owner.m_20148_());
            targetData.m_128379_(GRAVITY, target.m_20068_());
            // The lease ends 20 ticks after the cast would time out, so the tick handler frees a
            // victim even if cleanup is missed.
            targetData.m_128356_(UNTIL, cast.start + 118 + 20L);
            target.m_20242_(true);
        }
        if (target == null) {
            cancel(owner);
            return false;
        }

        // Carry the victim into the hand, hold it through the lift, then throw it down onto the landing spot.
        Vec3 next;
        // Ages 10 to 17 glide the victim from where it stood to the hand's age-18 point; age 14
        // gives a raw fraction of 0.5 before smoothing.
        if (age < 18) {
            Vec3 point = GiantSlamPolicy.hand(GiantSlamPolicy.owner(cast.origin, 18), cast.forward, 18)
                    .m_82520_(0.0, -target.m_20206_() * 0.5, 0.0);
            next = cast.pickup.m_165921_(point, GiantSlamPolicy.smooth((age - 10) / 8.0));
        } else if (age <= 78) {
            next = GiantSlamPolicy.hand(GiantSlamPolicy.owner(cast.origin, age), cast.forward, age)
                    .m_82520_(0.0, -target.m_20206_() * 0.5, 0.0);
            if (age == 78) cast.release = next;
        } else {
            // The release point is rebuilt if age 78 was never reached, such as after a skipped
            // tick.
            if (cast.release == null)
                cast.release = GiantSlamPolicy.hand(GiantSlamPolicy.owner(cast.origin, 78), cast.forward, 78)
                        .m_82520_(0.0, -target.m_20206_() * 0.5, 0.0);
            // The landing is found once by searching down from five owner heights above the
            // policy's landing point; no floor in range ends the cast.
            if (cast.landing == null)
                cast.landing = floor(level, GiantSlamPolicy.landing(cast.origin, cast.forward)
                        .m_82520_(0.0, cast.baseHeight * 5.0f, 0.0));
            if (cast.landing == null) {
                cancel(owner);
                return false;
            }
            next = GiantSlamPolicy.launch(cast.release, cast.landing, age);
        }
        // A blocked or too-long victim move ends the cast, which also frees the victim.
        if (!move(level, target, next)) {
            cancel(owner);
            return false;
        }

        // Impact at age 100: the victim is freed, given a small downward push and 260 damage, and
        // an explosion goes off at the landing; hit then stops further throwing.
        if (age >= 100) {
            cast.hit = true;
            release(target);
            target.f_19789_ = 0.0f;
            target.m_20256_(new Vec3(0.0, -0.1, 0.0));
            target.f_19802_ = 0;
            target.m_6469_(owner.m_269291_().m_269333_(owner), 260.0f);
            ImpactExplosion.detonateBounded(level, owner, null, cast.landing.m_82520_(0.0, -0.6, 0.0),
                    7.0f, 10.0f, true, true, 7.0f, 10.0f);
        }
        return true;
    }

    // Checks every 0.4-block step of the owner's path against its scaled body.
    private static boolean placeOwner(ServerLevel level, LuffyWanoCountryEntity owner,
                                      Cast cast, Vec3 target, int age) {
        // Box size comes from the same policy scale as the hitbox at this age, so the check
        // matches the body in use.
        float scale = cast.step ? GiantStepPolicy.scale(age) : GiantSlamPolicy.scale(age);
        double radius = cast.baseWidth * scale * 0.5;
        Vec3 start = owner.m_20182_();
        // Steps are 0.4 blocks: a 1.0 distance gives ceil(2.5) = 3 boxes, and a move over 64 steps
        // (25.6 blocks) is refused outright.
        int checks = Math.max(1, (int) Math.ceil(start.m_82554_(target) / 0.4));
        if (checks > 64) return false;
        for (int index = 1; index <= checks; index++) {
            Vec3 point = start.m_165921_(target, index / (double) checks);
            // Boxes start 0.05 above the point so the floor underfoot does not count as a
            // collision.
            AABB box = new AABB(point.f_82479_ - radius, point.f_82480_ + 0.05, point.f_82481_ - radius,
                    point.f_82479_ + radius, point.f_82480_ + cast.baseHeight * scale, point.f_82481_ + radius);
            if (!clear(level, owner, box)) return false;
        }
        return true;
    }

    // True when all corner chunks are loaded and no block collides with the box.
    private static boolean clear(ServerLevel level, Entity owner, AABB box) {
        // Chunks are checked at the four bottom corners first, so an unloaded area counts as
        // blocked.
        for (double x : new double[]{box.f_82288_, box.f_82291_})
            for (double z : new double[]{box.f_82290_, box.f_82293_})
                if (!level.m_46805_(BlockPos.m_274561_(x, box.f_82289_, z))) return false;
        return !level.m_186434_(owner, box).iterator().hasNext();
    }

    private static boolean move(ServerLevel level, LivingEntity target, Vec3 next) {
        Vec3 previous = target.m_20182_();
        double length = previous.m_82554_(next);
        // Moves longer than 24 blocks are refused rather than checked.
        if (length > 24.0) return false;
        int checks = Math.max(1, (int) Math.ceil(length / 0.4));
        for (int index = 1; index <= checks; index++) {
            Vec3 point = previous.m_165921_(next, index / (double) checks);
            // Each 0.4-block step gets a box of the victim's own size, raised 0.02 off the point.
            double half = target.m_20205_() * 0.5;
            AABB box = new AABB(point.f_82479_ - half, point.f_82480_ + 0.02, point.f_82481_ - half,
                    point.f_82479_ + half, point.f_82480_ + target.m_20206_(), point.f_82481_ + half);
            if (!clear(level, target, box)) return false;
        }
        // Only after the whole path is clear are velocity and fall distance zeroed and the victim
        // teleported.
        target.m_20256_(Vec3.f_82478_);
        target.f_19789_ = 0.0f;
        target.m_6021_(next.f_82479_, next.f_82480_, next.f_82481_);
        return true;
    }

    // Searches up to 64 blocks down for the first solid surface.
    private static Vec3 floor(ServerLevel level, Vec3 air) {
        BlockPos pos = BlockPos.m_274446_(air);
        // The loop stops after 64 blocks or at the level's minimum height, whichever comes first,
        // giving null if nothing solid was hit.
        for (int index = 0; index < 64 && pos.m_123342_() >= level.m_141937_(); index++, pos = pos.m_7495_()) {
            // An unloaded chunk gives null at once instead of reading blocks.
            if (!level.m_46805_(pos)) return null;
            VoxelShape shape = level.m_8055_(pos).m_60812_(level, pos);
            if (!shape.m_83281_())
                return new Vec3(air.f_82479_, pos.m_123342_() + shape.m_83297_(Direction.Axis.Y) + 0.05, air.f_82481_);
        }
        return null;
    }

    private static void release(LivingEntity target) {
        CompoundTag data = target.getPersistentData();
        // Only an entity still marked as captive is changed, so calling this twice is harmless.
        if (!data.m_128403_(CAPTOR)) return;
        target.m_20242_(data.m_128471_(GRAVITY));
        target.f_19789_ = 0.0f;
        data.m_128473_(CAPTOR);
        data.m_128473_(GRAVITY);
        data.m_128473_(UNTIL);
    }

    /**
     * Safe to call when nothing runs: it returns early unless a cast, the ACTIVE flag or the start
     * attribute shows one.
     */
    public static void cancel(LuffyWanoCountryEntity owner) {
        if (!eligible(owner) || !(owner.m_9236_() instanceof ServerLevel level)) return;
        Cast cast = casts(level).remove(owner.m_20148_());
        CompoundTag data = owner.getPersistentData();
        // Mode comes from the cast if present, else from the attribute, so the right cooldown is
        // set either way.
        boolean step = cast != null ? cast.step : step(owner);
        if (cast == null && !data.m_128471_(ACTIVE) && !running(owner)) return;
        if (cast != null && level.m_8791_(cast.victim) instanceof LivingEntity living) release(living);
        var startAttribute = owner.m_21051_(JoyboyRegistry.SLAM_START.get());
        if (startAttribute != null) startAttribute.m_22100_(0.0);
        var targetAttribute = owner.m_21051_(JoyboyRegistry.SLAM_TARGET.get());
        if (targetAttribute != null) targetAttribute.m_22100_(-1.0);
        var moveAttribute = owner.m_21051_(JoyboyRegistry.GIANT_MOVE.get());
        if (moveAttribute != null) moveAttribute.m_22100_(0.0);
        var sizeAttribute = owner.m_21051_(JoyboyRegistry.SIZE.get());
        // Size goes back to the saved value, or 1.0 when none was saved.
        if (sizeAttribute != null) sizeAttribute.m_22100_(data.m_128441_(SIZE) ? data.m_128459_(SIZE) : 1.0);
        if (data.m_128441_(GRAVITY)) owner.m_20242_(data.m_128471_(GRAVITY));
        // Both modes get a 300-tick cooldown from now.
        data.m_128356_(step ? STEP_NEXT : NEXT,
                level.m_46467_() + (step ? 300 : 300));
        data.m_128473_(ACTIVE);
        data.m_128473_(SIZE);
        data.m_128473_(GRAVITY);
        data.m_128347_("skill", 0);
        data.m_128405_("NewEraLuffyActive", 0);
        // Owner skill counters are reset along with the animation, and the skill effect is
        // removed.
        data.m_128405_("NewEraLuffyGap", 12);
        owner.m_21195_(MinepieceModMobEffects.SKILL.get());
        owner.setAnimation("undefined");
        owner.setAnimationProcedure("empty");
        owner.m_6210_();
    }

    /**
     * Runs at highest priority so it can cancel the tick before other handlers see it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void living(LivingEvent.LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (!(living.m_9236_() instanceof ServerLevel level)) return;
        // An owner whose cast is running skips its normal tick.
        if (eligible(living) && tick((LuffyWanoCountryEntity) living)) {
            event.setCanceled(true);
            return;
        }
        CompoundTag data = living.getPersistentData();
        if (!data.m_128403_(CAPTOR)) return;
        Entity captor = level.m_8791_(data.m_128342_(CAPTOR));
        Cast cast = captor == null ? null : casts(level).get(captor.m_20148_());
        // A captive is freed once its captor's cast no longer names it, either side dies, or the
        // lease tick has passed.
        if (cast == null || !cast.victim.equals(living.m_20148_()) || !captor.m_6084_()
                || !living.m_6084_() || level.m_46467_() > data.m_128454_(UNTIL)) {
            release(living);
            return;
        }
        // Otherwise the captive's motion and fall distance are zeroed each tick; only mobs also
        // have the rest of their tick skipped.
        living.m_20256_(Vec3.f_82478_);
        living.f_19789_ = 0.0f;
        if (living instanceof Mob) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void leave(EntityLeaveLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // An owner leaving ends its cast; a captive leaving ends its captor's cast and is freed.
        if (eligible(event.getEntity())) cancel((LuffyWanoCountryEntity) event.getEntity());
        if (event.getEntity() instanceof LivingEntity living && living.getPersistentData().m_128403_(CAPTOR)) {
            Entity captor = level.m_8791_(living.getPersistentData().m_128342_(CAPTOR));
            if (captor instanceof LuffyWanoCountryEntity owner) cancel(owner);
            release(living);
        }
    }

    @SubscribeEvent
    public static void size(EntityEvent.Size event) {
        if (!eligible(event.getEntity())) return;
        float factor = scale(event.getEntity(), 0.0f);
        if (factor == 1.0f) return;
        event.setNewSize(event.getNewSize().m_20388_(factor));
        event.setNewEyeHeight(event.getNewEyeHeight() * factor);
    }

    private GiantSlam() {
    }
}
