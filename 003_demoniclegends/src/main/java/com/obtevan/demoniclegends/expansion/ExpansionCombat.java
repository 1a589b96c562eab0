/*
 * Runs two timed server-side casts, a long-range wave (action 1) that seals a transformed Devil
 * Fruit user and a charged clap (action 2) for a Gear Five caster, for players and certain NPC
 * mobs. Starting a cast checks that the caster is free, the cooldown, the target and then the
 * energy cost; begin stores a Cast in ACTIVE and mirrors its fields into the caster's persistent
 * data, which ExpansionNetwork.sync sends to clients. Each tick, living (or npcWifi and npcCymbal)
 * calls tick, which moves the cast through its phases and ends it with finish. Client code reads
 * only the mirrored tags, so running and giantScale work from ACTION and START instead of ACTIVE.
 * Event handlers end casts on death, leaving, dimension change and server stop, and block ordinary
 * attacks from casters.
 */
package com.obtevan.demoniclegends.expansion;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.LegendDamage;
import com.obtevan.demoniclegends.fenrir.FenrirDamage;
import com.obtevan.demoniclegends.fenrir.FenrirMovement;
import com.obtevan.demoniclegends.gear5.GiantSlam;
import com.obtevan.demoniclegends.gear5.StandaloneGears;
import com.obtevan.demoniclegends.kraken.KrakenGatling;
import com.obtevan.demoniclegends.mixin.KidGoalAccess;
import com.obtevan.demoniclegends.ships.ShipSlicer;
import com.obtevan.demoniclegends.upgrade.CursorTargets;
import com.obtevan.demoniclegends.wind.WindSpace;
import com.obtevan.neronaimu.MinePieceCombat;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.mcreator.minepiece.entity.ShanksEntity;
import net.mcreator.minepiece.entity.ShanksFourEmperorsEntity;
import net.mcreator.minepiece.entity.ShanksKnightsofGodEntity;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.RotateEntityProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class ExpansionCombat {
    /**
     * Holds 0 when idle, 1 while a wave cast runs and 2 while a clap cast runs; running,
     * giantScale and recoverGiant all branch on it.
     */
    public static final String ACTION = "NewEraCombatAction178";

    /**
     * Game time the cast began; clients subtract it from the current time to get elapsed ticks.
     */
    public static final String START = "NewEraCombatStart178";

    /**
     * The victim's numeric entity id, written alongside its UUID string.
     */
    public static final String TARGET = "NewEraCombatTarget178";

    public static final String TARGET_UUID = "NewEraCombatTargetUUID178";

    /**
     * Game time the wave reached its target; -1 until then.
     */
    public static final String ARRIVE = "NewEraWifiArrive178";

    /**
     * Written on the victim, not the caster: the game time a clap landed.
     */
    public static final String SQUASH = "NewEraCymbalSquash178";

    /**
     * Also on the victim: 60 ticks after SQUASH, the same length as the stun applied with it.
     */
    public static final String SQUASH_END = "NewEraCymbalSquashEnd178";

    /**
     * Victim-side angle from CymbalPose.angle of the horizontal offset from caster to victim.
     */
    public static final String SQUASH_YAW = "NewEraCymbalSquashYaw1781";

    /**
     * Game time the clap fires; -1 while still charging.
     */
    public static final String RELEASE = "NewEraCymbalRelease1782";

    /**
     * Charge ticks so far, 0 to 40.
     */
    public static final String CHARGE = "NewEraCymbalCharge1782";

    /**
     * Every tag the casts write, including the two cooldown keys and the three aim coordinates,
     * passed through ShipSlicer.syncKeys.
     */
    public static final String[] SYNC =
            ShipSlicer.syncKeys(
                    new String[] {
                        ACTION,
                        START,
                        TARGET,
                        TARGET_UUID,
                        ARRIVE,
                        SQUASH,
                        SQUASH_END,
                        SQUASH_YAW,
                        RELEASE,
                        CHARGE,
                        "NewEraWifiSeal178",
                        "NewEraAimX178",
                        "NewEraAimY178",
                        "NewEraAimZ178",
                        "NewEraWifiReady178",
                        "NewEraCymbalReady178"
                    });

    /**
     * Server-side casts keyed by caster; weak keys let an entity dropped elsewhere be collected.
     * begin keeps it at no more than 64 entries.
     */
    private static final Map<LivingEntity, Cast> ACTIVE = new WeakHashMap<>();

    /**
     * Mobs that already carry the hold-still goal, so each mob object gets it only once.
     */
    private static final Set<Mob> CAST_GOALS = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Per-cast server state; only action, victim and start are fixed once created.
     */
    private static final class Cast {
        final int action;

        /**
         * Stored as a UUID and looked up again each tick, so a victim that is no longer found ends
         * the cast.
         */
        final UUID victim;

        final long start;

        /**
         * Game time of the last processed tick; starts at Long.MIN_VALUE so the first call always
         * runs.
         */
        long last = Long.MIN_VALUE;

        /**
         * -1 until the wave lands; set even when the hit fails, so the wave never retries.
         */
        long arrival = -1L;

        long release = -1L;

        int charge;

        boolean hit;

        /**
         * Set once the clap's single damage attempt has run; after that the aim point freezes and
         * the mob stops chasing.
         */
        boolean attempted;

        /**
         * Makes the clap animation start only once.
         */
        boolean clapping;

        /**
         * Centre of the victim's bounding box; tick refreshes it until hit or attempted is set.
         */
        Vec3 point;

        Cast(LivingEntity caster, LivingEntity victim, int action) {
            this.action = action;

            this.victim = victim.m_20148_();

            start = caster.m_9236_().m_46467_();

            point = victim.m_20191_().m_82399_();
        }
    }

    /**
     * Render scale for a giant-form clap caster, based on synced tags plus the partial tick. It
     * grows linearly from 1 to 5 over the first 4 ticks and stays at 5 through tick 64; outside
     * that window, or for any other entity, it is 1. For example, elapsed 2 gives 1 + 4 * 0.5 = 3.
     */
    public static float giantScale(Entity entity, float partial) {
        if (cymbalNpc(entity) && entity.getPersistentData().m_128451_(ACTION) == 2) {
            double elapsed = entity.m_9236_().m_46467_() - entity.getPersistentData().m_128454_(START) + partial;

            return elapsed < 0 || elapsed > 64
                    ? 1
                    : 1 + 4 * (float) Math.min(1, Math.max(0, elapsed / 4));
        }

        return 1;
    }

    /**
     * The three Shanks entity classes are the only mobs npcWifi drives.
     */
    public static boolean shanks(Entity entity) {
        return entity instanceof ShanksEntity
                || entity instanceof ShanksFourEmperorsEntity
                || entity instanceof ShanksKnightsofGodEntity;
    }

    public static boolean cymbalNpc(Entity entity) {
        return GiantSlam.eligible(entity);
    }

    /**
     * A client level has no ACTIVE entries, so there it counts a cast as running while ACTION is
     * nonzero and elapsed time is below ExpansionPolicy.lifetime for that action; on the server it
     * is true only while a Cast is registered.
     */
    public static boolean running(Entity entity) {
        return entity != null
                && (entity.m_9236_().f_46443_
                        ? entity.getPersistentData().m_128451_(ACTION) > 0
                                && entity.m_9236_().m_46467_()
                                                - entity.getPersistentData().m_128454_(START)
                                        < ExpansionPolicy.lifetime(
                                                entity.getPersistentData().m_128451_(ACTION))
                        : entity instanceof LivingEntity living && ACTIVE.containsKey(living));
    }

    /**
     * A valid target must be non-null, not the caster, alive, in the caster's level, not a
     * LegendDamage ally, and must pass the candidate and server player checks below.
     */
    private static boolean enemy(LivingEntity caster, LivingEntity candidate) {
        return candidate != null
                && candidate != caster
                && candidate.m_6084_()
                && candidate.m_9236_() == caster.m_9236_()
                && !candidate.m_5833_()
                && !LegendDamage.ally(caster, candidate)
                && (!(candidate instanceof ServerPlayer player) || !player.m_7500_());
    }

    /**
     * Mobs offer their current attack target; server players offer whatever CursorTargets.aim
     * finds through the enemy filter. Either candidate must then be in range and in sight. Squared
     * distance is compared with range squared, so range 40 allows up to 1600.
     */
    public static LivingEntity target(LivingEntity caster, double range) {
        LivingEntity candidate =
                caster instanceof Mob mob
                        ? mob.m_5448_()
                        : caster instanceof ServerPlayer player
                                ? CursorTargets.aim(
                                                player,
                                                null,
                                                hit -> enemy(player, hit),
                                                false)
                                        .target()
                                : null;

        return enemy(caster, candidate)
                        && caster.m_20280_(candidate) <= range * range
                        && caster.m_142582_(candidate)
                ? candidate
                : null;
    }

    /**
     * The caster may start a cast only when it is alive, has no cast running, is not in a
     * MinePiece skill or guarding, is not stunned or under Sea Power, and, for a mob, fails the
     * m_21525_ check.
     */
    private static boolean free(LivingEntity entity) {
        return entity.m_6084_()
                && !running(entity)
                && !MinePieceCombat.skillActive(entity)
                && !MinePieceCombat.guarding(entity)
                && !entity.m_21023_(MinepieceModMobEffects.STUN.get())
                && !entity.m_21023_(MinepieceModMobEffects.SEA_POWER.get())
                && (!(entity instanceof Mob mob) || !mob.m_21525_());
    }

    /**
     * Only server players pay; every other caster casts for free.
     */
    private static boolean pay(LivingEntity entity, int energy) {
        return !(entity instanceof ServerPlayer player) || FruitAbility.spend(player, energy);
    }

    /**
     * Feedback reaches players only; mobs fail silently.
     */
    private static void message(LivingEntity entity, String text) {
        if (entity instanceof ServerPlayer player)
            player.m_5661_(Component.m_237113_(text), true);
    }

    /**
     * Checks run cheapest first and energy is spent last, so a rejected cast costs nothing. 1600
     * is 40 blocks squared, and the victim must be transformed and not already locked.
     */
    public static boolean wifi(LivingEntity caster, LivingEntity victim) {
        if (!(caster.m_9236_() instanceof ServerLevel) || !free(caster)) return false;
        long now = caster.m_9236_().m_46467_();

        if (now < caster.getPersistentData().m_128454_("NewEraWifiReady178")) {
            message(caster, "Wi-Fi Haki is cooling down.");

            return false;
        }
        if (!enemy(caster, victim)
                || caster.m_20280_(victim) > 1600
                || !caster.m_142582_(victim)
                || !TransformationSeal.transformed(victim)
                || TransformationSeal.locked(victim)) {
            message(caster, "Aim at a transformed Devil Fruit user within 40 blocks.");

            return false;
        }
        if (!pay(caster, 700)) {
            message(caster, "Wi-Fi Haki requires 700 energy.");

            return false;
        }
        begin(caster, victim, 1);

        // The cooldown is stored as an absolute ready time (2400 ticks ahead) and compared with
        // the game time at the top.
        caster.getPersistentData().m_128356_("NewEraWifiReady178", now + 2400);

        ExpansionNetwork.sync(caster);

        return true;
    }

    /**
     * Needs Gear Five, an unsealed caster and no GiantSlam or KrakenGatling in progress. 64 is 8
     * blocks squared, the energy cost is 900 and the cooldown is 360 ticks.
     */
    public static boolean cymbal(LivingEntity caster, LivingEntity victim) {
        if (!(caster.m_9236_() instanceof ServerLevel)
                || !free(caster)
                || !StandaloneGears.five(caster)
                || TransformationSeal.locked(caster)
                || GiantSlam.running(caster)
                || KrakenGatling.running(caster)) return false;
        long now = caster.m_9236_().m_46467_();

        if (now < caster.getPersistentData().m_128454_("NewEraCymbalReady178")) {
            message(caster, "Dawn Cymbal is cooling down.");

            return false;
        }
        if (!enemy(caster, victim)
                || caster.m_20280_(victim) > 64
                || !caster.m_142582_(victim)) {
            message(caster, "Dawn Cymbal needs an enemy within 8 blocks.");

            return false;
        }
        // A giant needs free space above and around it before it can grow
        if (cymbalNpc(caster)) {
            caster.m_20191_();

            // The box spans 2.5 widths out on each side and rises from just above the feet to five
            // heights, matching the 5x scale in giantScale. A 0.6-wide caster, for example, needs
            // 1.5 blocks each way.
            double radius = caster.m_20205_() * 2.5;

            AABB area =
                    new AABB(
                            caster.m_20185_() - radius,
                            caster.m_20186_() + 0.05,
                            caster.m_20189_() - radius,
                            caster.m_20185_() + radius,
                            caster.m_20186_() + caster.m_20206_() * 5.0F,
                            caster.m_20189_() + radius);

            // A blocked giant fails here with no message and no energy spent.
            if (!FenrirMovement.clear((ServerLevel) caster.m_9236_(), caster, area)) return false;
        }
        if (!pay(caster, 900)) {
            message(caster, "Dawn Cymbal requires 900 energy.");

            return false;
        }
        begin(caster, victim, 2);

        caster.getPersistentData().m_128356_("NewEraCymbalReady178", now + 360);

        ExpansionNetwork.sync(caster);

        return true;
    }

    /**
     * Copies the aim point into three tags so clients can draw toward it.
     */
    private static void point(CompoundTag tag, Vec3 point) {
        tag.m_128347_("NewEraAimX178", point.f_82479_);

        tag.m_128347_("NewEraAimY178", point.f_82480_);

        tag.m_128347_("NewEraAimZ178", point.f_82481_);
    }

    /**
     * When 64 casts are registered, an arbitrary one is ended through finish, which also clears
     * its tags. WeakHashMap gives no iteration order.
     */
    private static void begin(LivingEntity caster, LivingEntity victim, int action) {
        if (ACTIVE.size() >= 64) finish(ACTIVE.keySet().iterator().next());

        // Keeps the mob still while one of its casts runs
        if (caster instanceof Mob mob && CAST_GOALS.add(mob))
            ((KidGoalAccess) mob)
                    .newEraGoals()

                    .m_25352_(
                            0,
                            new Goal() {
                                {
                                    // Claims move, look and jump at priority 0, so other goals
                                    // that need these flags are held off while it runs.
                                    m_7021_(
                                            EnumSet.of(
                                                    Goal.Flag.MOVE,
                                                    Goal.Flag.LOOK,
                                                    Goal.Flag.JUMP));
                                }

                                @Override
                                public boolean m_8036_() {
                                    // Start and continue use the same test, so the goal stays
                                    // active exactly while the cast runs.
                                    return ExpansionCombat.running(mob);
                                }

                                @Override
                                public boolean m_8045_() {
                                    return ExpansionCombat.running(mob);
                                }

                                @Override
                                public void m_8037_() {
                                    // Each tick it stops the mob's path navigation.
                                    mob.m_21573_().m_26573_();

                                    mob.m_6858_(false);
                                }
                            });
        // The Cast is created first because its start time is what START records.
        Cast cast = new Cast(caster, victim, action);

        ACTIVE.put(caster, cast);
        CompoundTag data = caster.getPersistentData();

        data.m_128405_(ACTION, action);

        data.m_128356_(START, cast.start);

        data.m_128405_(TARGET, victim.m_19879_());

        data.m_128359_(TARGET_UUID, victim.m_20148_().toString());

        // Resets fields from any previous cast so clients do not read an old arrival, release or
        // charge.
        data.m_128356_(ARRIVE, -1);

        data.m_128356_(RELEASE, -1);

        data.m_128405_(CHARGE, 0);

        point(data, cast.point);

        // The SKILL effect lasts 80 ticks for the wave and 64 for the clap; finish removes it
        // early when the cast ends sooner.
        caster.m_7292_(
                new MobEffectInstance(
                        MinepieceModMobEffects.SKILL.get(), action == 1 ? 80 : 64, 0, false, false));

        if (caster instanceof Mob mob) mob.m_21573_().m_26573_();
        // m_6210_ is called here, during the first 4 ticks and again at finish, the same span over
        // which giantScale changes size.
        if (action == 2 && cymbalNpc(caster)) caster.m_6210_();

        ExpansionNetwork.sync(caster);
    }

    /**
     * Server-only driver for Shanks mobs. A running cast is advanced here and reported with true.
     * Otherwise it tries a wave every 5 ticks at the mob's target within 40 blocks.
     */
    public static boolean npcWifi(Entity entity) {
        if (!(entity instanceof Mob mob)
                || !shanks(entity)
                || entity.m_9236_().f_46443_) return false;
        if (running(entity)) {
            tick(mob);

            return true;
        }
        if (entity.f_19797_ % 5 != 0) return false;

        return wifi(mob, target(mob, 40));
    }

    /**
     * Only advances a clap that is already running; it never starts one.
     */
    public static boolean npcCymbal(Entity entity) {
        if (!(entity instanceof LuffyWanoCountryEntity mob)
                || entity.m_9236_().f_46443_
                || !cymbalNpc(mob)) return false;
        if (running(entity)) {
            tick(mob);

            return true;
        }
        return false;
    }

    /**
     * Advances one cast by one game tick: abort checks, facing and aim, then the wave or clap
     * phases, then a periodic sync.
     */
    private static void tick(LivingEntity entity) {
        Cast cast = ACTIVE.get(entity);

        if (cast == null || !(entity.m_9236_() instanceof ServerLevel level)) return;
        long now = level.m_46467_();

        // living and the npc hooks can both reach here in the same game tick; this stops a second
        // run.
        if (cast.last == now) return;
        cast.last = now;

        // Resolves to null if the UUID is not found in this level, and enemy then rejects it.
        LivingEntity victim =
                level.m_8791_(cast.victim) instanceof LivingEntity found ? found : null;

        long elapsed = now - cast.start;

        if (cast.action == 2 && cymbalNpc(entity)) StandaloneGears.sync(entity);
        // Ends the cast if the caster died, elapsed falls outside 0 to the policy lifetime, the
        // victim is no longer a valid enemy, or the caster is stunned. A clap also ends on losing
        // Gear Five, being sealed or gaining Sea Power.
        if (!entity.m_6084_()
                || elapsed < 0
                || elapsed > ExpansionPolicy.lifetime(cast.action)
                || !enemy(entity, victim)
                || entity.m_21023_(MinepieceModMobEffects.STUN.get())
                || cast.action == 2
                        && (!StandaloneGears.five(entity)
                                || TransformationSeal.locked(entity)
                                || entity.m_21023_(MinepieceModMobEffects.SEA_POWER.get()))) {
            finish(entity);

            return;
        }
        if (entity instanceof Mob mob) {
            mob.m_21573_().m_26573_();

            // Turns the mob toward the victim's mid-height.
            RotateEntityProcedure.execute(
                    victim.m_20185_(),
                    victim.m_20186_() + victim.m_20206_() * 0.5,
                    victim.m_20189_(),
                    entity);
        }
        // The aim follows the victim until a hit or the clap attempt, then stays fixed.
        if (!cast.hit && !cast.attempted) cast.point = victim.m_20191_().m_82399_();

        point(entity.getPersistentData(), cast.point);

        if (cast.action == 2 && cymbalNpc(entity) && elapsed <= 4) {
            entity.m_6210_();
        }
        if (cast.action == 1) {
            // 1936 is 44 blocks squared, 4 blocks past the 40-block start limit, so a victim can
            // drift a little before the wave gives up.
            if (entity.m_20280_(victim) > 1936 || !entity.m_142582_(victim)) {
                finish(entity);

                return;
            }
            // The wave travels five blocks per tick after an eight tick wind-up
            if (cast.arrival < 0
                    && elapsed >= 8
                    && (elapsed - 8) * 5.0F >= entity.m_20182_().m_82554_(cast.point)) {
                cast.arrival = now;

                entity.getPersistentData().m_128356_(ARRIVE, now);

                // The hit deals 20 damage, and only a successful hit seals the victim.
                cast.hit = FenrirDamage.hit(entity, victim, 20.0F);

                if (cast.hit) TransformationSeal.apply(victim);

                ExpansionNetwork.sync(entity);
            }
            // After arrival the cast is held for 30 more ticks and then ended.
            if (cast.arrival >= 0 && now - cast.arrival >= 30) {
                finish(entity);

                return;
            }
        } else {
            // Before the attempt, the clap is dropped once the victim is beyond 16 blocks (256
            // squared) or out of sight.
            if (!cast.attempted
                    && (entity.m_20280_(victim) > 256 || !entity.m_142582_(victim))) {
                finish(entity);
                return;
            }
            if (entity instanceof Mob && !cast.attempted) {
                // The horizontal vector to the victim becomes a 0.18-per-tick step, but only
                // beyond 4 blocks (16 squared). Vertical speed is capped at zero so the chase
                // never lifts the mob.
                Vec3 chase =
                        victim.m_20182_()
                                .m_82546_(entity.m_20182_())
                                .m_82542_(1, 0, 1);

                Vec3 step =
                        chase.m_82556_() > 16
                                ? chase.m_82541_().m_82490_(0.18)
                                : Vec3.f_82478_;

                Vec3 motion =
                        new Vec3(
                                step.f_82479_,
                                Math.min(0, entity.m_20184_().f_82480_),
                                step.f_82481_);

                // Motion is applied only when the box shifted by the step, raised 0.03 off the
                // floor, is clear.
                if (FenrirMovement.clear(
                        level,
                        entity,
                        entity.m_20191_().m_82386_(step.f_82479_, 0.03, step.f_82481_)))
                    entity.m_20256_(motion);
                entity.m_20242_(false);
            }
            if (cast.release < 0) {
                // Charge equals elapsed ticks, capped at 40.
                cast.charge = (int) Math.min(40L, elapsed);

                entity.getPersistentData().m_128405_(CHARGE, cast.charge);

                // Players release on letting go of the key, mobs after a fixed charge
                boolean manual =
                        entity instanceof Player player
                                ? !player.getPersistentData().m_128471_("PRESS_Z")
                                : elapsed >= (entity.m_20280_(victim) > 49 ? 16 : 28);
                // At 40 ticks the clap releases whether or not the key is still held.
                if (manual || elapsed >= 40) {
                    // The release never comes before 10 ticks after start. A player letting go at
                    // elapsed 3, for example, releases at start + 10.
                    cast.release = Math.max(now, cast.start + 10);

                    entity.getPersistentData().m_128356_(RELEASE, cast.release);

                    ExpansionNetwork.sync(entity);
                }
            }
            if (cast.release >= 0 && now >= cast.release && !cast.clapping) {
                cast.clapping = true;

                if (entity instanceof LuffyWanoCountryEntity luffy) {
                    luffy.setAnimationProcedure("clap");

                    luffy.setAnimation("clap");
                }
            }
            // Damage is tried exactly once, 6 ticks after release, and counted in
            // CymbalAttempts183 whether it lands or not.
            if (cast.release >= 0 && now - cast.release >= 6 && !cast.attempted) {
                cast.attempted = true;

                entity.getPersistentData()
                        .m_128405_(
                                "CymbalAttempts183",
                                entity.getPersistentData().m_128451_("CymbalAttempts183") + 1);

                // Range is measured to the victim box's nearest point, not its centre, and must be
                // within 10 blocks (100 squared).
                Vec3 anchor =
                        WindSpace.nearest(victim.m_20191_(), entity.m_20182_());

                if (entity.m_20182_().m_82557_(anchor) <= 100
                        && entity.m_142582_(victim)
                        && CymbalDamage.hit(
                                        entity,
                                        victim,
                                        ExpansionPolicy.cymbalDamage(cast.charge)))
                {
                    cast.hit = true;

                    entity.getPersistentData()
                            .m_128405_(
                                    "CymbalHits183",
                                    entity.getPersistentData().m_128451_("CymbalHits183") + 1);

                    // The squash tags are written on the victim and synced from it, so clients can
                    // pose it for the 60 ticks the stun lasts.
                    victim.getPersistentData().m_128356_(SQUASH, now);

                    victim.getPersistentData()
                            .m_128356_(SQUASH_END, now + 60L);

                    victim.getPersistentData()
                            .m_128347_(
                                    SQUASH_YAW,
                                    CymbalPose.angle(
                                            victim.m_20185_() - entity.m_20185_(),
                                            victim.m_20189_() - entity.m_20189_()));

                    ExpansionNetwork.sync(victim);

                    victim.m_7292_(
                            new MobEffectInstance(
                                    MinepieceModMobEffects.STUN.get(), 60, 0, false, false));

                    CymbalTerrain.impact(entity, victim, cast.charge);

                    // The sound is looked up by registry id and skipped if it is not found.
                    SoundEvent explosion =
                            ForgeRegistries.SOUND_EVENTS.getValue(
                                    new ResourceLocation("minecraft", "entity.generic.explode"));

                    if (explosion != null) {
                        level.m_6263_(
                                null,
                                victim.m_20185_(),
                                victim.m_20186_(),
                                victim.m_20189_(),
                                explosion,
                                SoundSource.HOSTILE,
                                1.4F,
                                1.15F);
                    }
                }
            }
            // Ends the cast 20 ticks after release, after the damage attempt at 6.
            if (cast.release >= 0 && now - cast.release >= 20) {
                finish(entity);

                return;
            }
        }
        // Resyncs every 8 ticks in case a client missed a change.
        if (elapsed % 8 == 0) ExpansionNetwork.sync(entity);
    }

    /**
     * Safe to call on any entity. Only a registered cast is cleaned up, so repeated calls from
     * several events do nothing after the first. START and the target tags are left as they are.
     */
    public static void finish(LivingEntity entity) {
        Cast cast = ACTIVE.remove(entity);

        if (cast == null) return;
        entity.getPersistentData().m_128405_(ACTION, 0);

        entity.getPersistentData().m_128356_(RELEASE, -1);

        entity.getPersistentData().m_128405_(CHARGE, 0);

        entity.m_21195_(MinepieceModMobEffects.SKILL.get());

        if (entity instanceof LuffyWanoCountryEntity luffy) {
            luffy.setAnimationProcedure("empty");

            luffy.setAnimation("undefined");
        }
        if (cast.action == 2 && cymbalNpc(entity)) entity.m_6210_();

        ExpansionNetwork.sync(entity);
    }

    /**
     * Runs at lowest priority on the server for every living entity with a registered cast.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void living(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();

        if (!entity.m_9236_().f_46443_ && running(entity)) tick(entity);
    }

    /**
     * While a cast runs, attacks from the caster are cancelled unless FenrirDamage reports a
     * scope.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void cancelAttacksFromCasters(LivingAttackEvent event) {
        if (event.getSource().m_7639_() instanceof LivingEntity caster
                && running(caster)
                && !FenrirDamage.scoped())
        {
            event.setCanceled(true);
        }
    }

    /**
     * Resets a giant whose tags still say clap but which has no registered cast, such as one
     * loaded back after ACTIVE lost it. It clears the same tags finish clears and recomputes size.
     */
    public static void recoverGiant(LivingEntity entity) {
        if (entity.m_9236_().f_46443_
                || !cymbalNpc(entity)
                || entity.getPersistentData().m_128451_(ACTION) != 2
                || running(entity)) return;
        entity.getPersistentData().m_128405_(ACTION, 0);

        entity.getPersistentData().m_128356_(RELEASE, -1);

        entity.getPersistentData().m_128405_(CHARGE, 0);

        entity.m_21195_(MinepieceModMobEffects.SKILL.get());

        if (entity instanceof LuffyWanoCountryEntity luffy) {
            luffy.setAnimationProcedure("empty");

            luffy.setAnimation("undefined");
        }
        entity.m_6210_();

        ExpansionNetwork.sync(entity);
    }

    @SubscribeEvent
    public static void join(EntityJoinLevelEvent event) {
        if (event.getEntity() instanceof LivingEntity entity) recoverGiant(entity);
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        finish(event.getEntity());
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // ACTIVE has no cast for a player who just logged in, so a saved nonzero ACTION is
            // stale and is cleared here.
            if (player.getPersistentData().m_128451_(ACTION) > 0) {
                player.getPersistentData().m_128405_(ACTION, 0);

                player.m_21195_(MinepieceModMobEffects.SKILL.get());
            }
            ExpansionNetwork.sync(player);
        }
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // enemy needs caster and victim in one level, so a cast cannot carry across
            // dimensions.
            finish(player);

            ExpansionNetwork.sync(player);
        }
    }

    @SubscribeEvent
    public static void leave(EntityLeaveLevelEvent event) {
        if (!event.getLevel().f_46443_ && event.getEntity() instanceof LivingEntity entity)
            finish(entity);
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        // Entries refer to the stopped server's entities, so they are dropped.
        ACTIVE.clear();
    }

    private ExpansionCombat() {}
}
