/*
 * Drives scripted combat actions for legend entities whose profile is an expansion profile or that
 * are dragons. The actions use ids from 20 upward. tick runs once per entity tick. It lets
 * DragonBarrage claim the entity first, then falls through to rawTick32. rawTick32 either advances
 * the running action or, when the entity is idle, steers it toward its target and picks the next
 * action from cooldown keys kept in persistent data. start records per-cast state that the
 * per-tick code reads back. That state is an impact flag, cast counters, and the skill counters
 * used by the KAIDO_FLAMING fire actions.
 */
package com.obtevan.demoniclegends;

import java.util.Comparator;

import net.mcreator.minepiece.procedures.BoroBreathProcedure;
import net.mcreator.minepiece.procedures.EntityVectorProcedure;
import net.mcreator.minepiece.procedures.KaifuProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public final class ExpansionCombat {

    /**
     * Action ids begin at 20, so rawTick32 can treat any nonzero action below BITE as a base
     * action that it leaves to other code.
     */
    public static final int BITE = 20,
            SCRATCH = 21,
            BARRAGE = 22,
            SCRAMBLE = 23,
            CERB_BITE = 24,
            ICE = 25,
            LASER = 26,
            DIVE = 27,
            GUST = 28,
            FIRE = 29,
            PULSE = 30,
            TAIL = 31,
            DEMOLITION_GUST = 32;

    /**
     * Maps an action id to the animation clip name that rigPoint and MinePieceBridge.duration look
     * up. FIRE and DEMOLITION_GUST share one clip. An unknown id yields an empty name.
     */
    public static String clip(int action) {
        return switch (action) {
            case BITE -> "nidhogg_bite";
            case SCRATCH -> "nidhogg_scratch";
            case BARRAGE -> "lightning_barrage";
            case SCRAMBLE -> "scramble";
            case CERB_BITE -> "bite";
            case ICE -> "ice_breath";
            case LASER -> "yellow_laser";
            case DIVE -> "talon_dive";
            case GUST -> "wing_gust";
            case FIRE, DEMOLITION_GUST -> "flame_breath";
            case PULSE -> "inferno_pulse";
            case TAIL -> "flame_tail_sweep";
            default -> "";
        };
    }

    /**
     * Refuses when the level flag f_46443_ is set, another action is running, the stun effect is
     * active, or there is no target and the entity is not an avatar. On success it returns true
     * after rewriting the action state.
     */
    public static boolean start(LegendEntity entity, int action) {
        if (entity.m_9236_().f_46443_ || entity.action() != 0
                || entity.m_21023_(MinePieceBridge.effect("stun"))
                || (entity.m_5448_() == null && !entity.avatar())) {
            return false;
        }

        // The barrage needs a live target within 152 blocks of the mouth bone, sampled at 0.6
        // seconds into its clip. Otherwise the cast is refused before any state changes.
        if (action == BARRAGE && (entity.m_5448_() == null
                || !entity.m_5448_().m_6084_()
                || entity.rigPoint(entity.modelId(), clip(action), 0.6f, "mouth")
                .m_82554_(entity.m_5448_().m_20191_().m_82399_()) > 152.0)) {
            return false;
        }

        if (entity.m_5448_() != null) {
            entity.face(entity.m_5448_());
        }
        MinePieceBridge.clearAction(entity);
        entity.startAction(action);
        // Resetting ExpansionImpacts lets the impact step in rawTick32 fire exactly once during
        // this cast.
        entity.getPersistentData().m_128405_("ExpansionImpacts", 0);
        entity.getPersistentData().m_128405_("ExpansionCasts" + action,
                entity.getPersistentData().m_128451_("ExpansionCasts" + action) + 1);
        // The skill and cnt6 values are read back by the native flame procedures each tick.
        // rawTick32 ends FIRE early once skill falls to zero after tick 15.
        if (entity.profile() == Profile.KAIDO_FLAMING && (action == FIRE || action == DEMOLITION_GUST)) {
            entity.getPersistentData().m_128347_("skill", action == FIRE ? 26 : 25);
            entity.getPersistentData().m_128347_("cnt6", action == FIRE ? 10 : 5);
            entity.getPersistentData().m_128347_("cnt9", 0);
        }
        return true;
    }

    /**
     * Hands the target to m_6710_, then picks a melee action by profile. Dragons alternate BITE
     * and SCRATCH on the parity of ExpansionMeleeCycle: an even count gives BITE, an odd count
     * gives SCRATCH. Profiles with no melee action defer to MinePieceBridge.attack.
     */
    public static boolean melee(LegendEntity entity, LivingEntity target) {
        entity.m_6710_(target);
        if (entity.dragon()) {
            return start(entity, (entity.getPersistentData().m_128451_("ExpansionMeleeCycle") & 1) == 0
                    ? BITE : SCRATCH);
        }
        if (entity.profile() == Profile.CERBERUS) {
            return start(entity, CERB_BITE);
        }
        if (entity.profile() == Profile.MARS) {
            return start(entity, DIVE);
        }
        return MinePieceBridge.attack(entity);
    }

    /**
     * Cooldown gate. It returns true when the current tick has reached the tick stored under key,
     * and at that moment stores tick plus interval. A missing key reads as zero, so the first
     * check is always due. The timer is spent even if the caller's start then refuses.
     */
    private static boolean due(LegendEntity entity, String key, int interval) {
        long tick = entity.m_9236_().m_46467_();
        CompoundTag data = entity.getPersistentData();
        if (tick < data.m_128454_(key)) {
            return false;
        }
        data.m_128356_(key, tick + interval);
        return true;
    }

    /**
     * Fires one energy beam from a rig bone at the current point of the action's clip. It aims at
     * the live target's box center, or along m_20154_ without one.
     */
    public static void beam(LegendEntity entity, String bone, int type, float damage, double size,
                             float crater, double arcYaw, double arcPitch) {
        Vec3 origin = entity.rigPoint(entity.modelId(), clip(entity.action()),
                entity.actionTime(0), bone);
        Vec3 direction = entity.m_5448_() != null && entity.m_5448_().m_6084_()
                ? entity.m_5448_().m_20191_().m_82399_().m_82546_(origin).m_82541_()
                : entity.m_20154_();
        // Builds a right and an up axis around the aim. Adding tan(angle) along each axis, then
        // normalizing, turns the aim by arcYaw and arcPitch radians. For example, arcYaw of pi/4
        // adds the full right axis, which turns the aim 45 degrees.
        Vec3 right = direction.m_82537_(new Vec3(0, 1, 0)).m_82541_();
        Vec3 up = right.m_82537_(direction).m_82541_();
        direction = direction.m_82549_(right.m_82490_(Math.tan(arcYaw)))
                .m_82549_(up.m_82490_(Math.tan(arcPitch))).m_82541_();
        var beam = DemonicLegends.ENERGY_BEAM.get().m_20615_(entity.m_9236_());
        beam.initialize(entity, origin, direction, type, damage, size, crater);
        entity.m_9236_().m_7967_(beam);
    }

    // Every third shot hits the target's center; the rest spiral around it by the golden angle.
    public static Vec3 barragePoint(LivingEntity target, int index) {
        if (index % 3 == 0) {
            return target.m_20191_().m_82399_();
        }
        double angle = index * 2.399963229728653d;
        // The ring radius runs from 2.5 to 7.5 blocks as index % 7 goes from 0 to 6. For example,
        // shot 4 lands 2.5 + 4/6 * 5 = 5.83 blocks out, 0.25 above the target's feet.
        double radius = 2.5 + ((index % 7) / 6.0) * 5.0;
        return target.m_20182_().m_82520_(Math.cos(angle) * radius, 0.25, Math.sin(angle) * radius);
    }

    /**
     * Holds a dragon at a standoff point 84 blocks out from the target horizontally and 12 blocks
     * above it. It eases toward that point instead of snapping to it.
     */
    public static void positionDragon(LegendEntity entity, LivingEntity target) {
        if (entity.avatar()) {
            return;
        }
        entity.m_20242_(true);
        entity.m_21573_().m_26573_();
        Vec3 outward = entity.m_20182_().m_82546_(target.m_20182_()).m_82542_(1, 0, 1);
        // When the dragon is within 1 block of the target horizontally, the away-from-target
        // direction is unreliable. The reverse of its facing is used instead, and -Z is the last
        // fallback.
        if (outward.m_82556_() < 1.0) {
            outward = entity.m_20154_().m_82542_(-1, 0, -1);
        }
        if (outward.m_82556_() < 0.01) {
            outward = new Vec3(0, 0, -1);
        }
        Vec3 desired = target.m_20182_().m_82549_(outward.m_82541_().m_82490_(84)).m_82520_(0, 12, 0);
        Vec3 direction = desired.m_82546_(entity.m_20182_());
        // Keeps 75% of the current velocity and adds a 0.35 push toward the standoff point. The
        // push is dropped once the dragon is within 5 blocks of that point.
        Vec3 velocity = entity.m_20184_().m_82490_(0.75).m_82549_(
                direction.m_82553_() > 5 ? direction.m_82541_().m_82490_(0.35) : Vec3.f_82478_);
        // Moves only when m_46805_ accepts the block four velocity steps ahead. Otherwise the
        // dragon stops dead.
        if (entity.m_9236_().m_46805_(BlockPos.m_274446_(
                entity.m_20182_().m_82549_(velocity.m_82490_(4))))) {
            entity.m_20256_(velocity);
        } else {
            entity.m_20256_(Vec3.f_82478_);
        }
    }

    /**
     * Returns false for entities this class does not handle and while a base action runs.
     * Otherwise it returns true, except on the idle path, where the result is
     * profile().expansion().
     */
    public static boolean rawTick32(LegendEntity entity) {
        if (!entity.dragon() && !entity.profile().expansion()) {
            return false;
        }
        // Nonzero ids below BITE belong to base actions, so control passes back to the caller.
        if (entity.action() != 0 && entity.action() < BITE) {
            return false;
        }

        LivingEntity target = entity.m_5448_();
        if (entity.profile() == Profile.MARS && target != null && target.m_6084_() && !entity.yokai()) {
            entity.setYokai(true);
        }
        if (entity.profile() == Profile.KAIDO_FLAMING) {
            HeatAura.tick(entity);
            if (entity.avatar()) {
                FlameAbility.follow(entity);
            }
        }

        // Active action branch. Every step below is keyed to ticks, which is the action time
        // scaled by 20 and rounded. For example, 1.2 becomes tick 24.
        if (entity.action() >= BITE) {
            entity.m_21573_().m_26573_();
            entity.m_6858_(false);
            int action = entity.action();
            int ticks = Math.round(entity.actionTime(0) * 20.0f);
            int impacted = entity.getPersistentData().m_128451_("ExpansionImpacts");

            if (action == BITE || action == SCRATCH) {
                entity.holdActionFacing();
            }
            if (target != null && target.m_6084_()
                    && (action == BARRAGE || action == LASER || action == FIRE
                    || action == DEMOLITION_GUST || action == ICE)) {
                entity.face(target);
            }
            // A barrage keeps the dragon circling at its standoff point. Any other action except
            // DIVE damps velocity by 0.65 each tick, so DIVE keeps the speed set further down.
            if (action == BARRAGE && target != null && !entity.avatar()) {
                positionDragon(entity, target);
            } else if (action != DIVE) {
                entity.m_20256_(entity.m_20184_().m_82490_(0.65));
            }

            // During the first 24 ticks, bite and scratch lunge from the striking bone toward the
            // target's center. The step is 0.16 of the gap, capped at 1.8: a 5-block gap gives 0.8
            // and a 20-block gap gives 1.8. An avatar's owner player receives the vector through
            // EntityVectorProcedure instead.
            if ((action == BITE || action == SCRATCH) && target != null && ticks < 24) {
                Vec3 point = entity.rigPoint(entity.modelId(), clip(action), action == BITE ? 0.85f : 1.10f,
                        action == BITE ? "mouth" : "right_claw");
                Vec3 adjust = target.m_20191_().m_82399_().m_82546_(point);
                entity.m_20242_(true);
                Vec3 impact = adjust.m_82541_().m_82490_(Math.min(1.8, adjust.m_82553_() * 0.16));
                if (entity.avatarOwner() instanceof ServerPlayer player) {
                    EntityVectorProcedure.execute(player, impact.f_82479_, impact.f_82480_, impact.f_82481_);
                } else {
                    entity.m_20256_(impact);
                }
            }

            if (entity.m_9236_() instanceof ServerLevel level) {
                // Charge-up particles at the mouth on ticks 0, 5, 10 and 15 for the three ranged
                // windups.
                if (ticks < 20 && ticks % 5 == 0
                        && (action == BARRAGE || action == LASER || action == FIRE)) {
                    Vec3 readyPos = entity.rigPoint(entity.modelId(), clip(action), ticks / 20.0f, "mouth");
                    level.m_8767_(action == FIRE ? ParticleTypes.f_123744_ : ParticleTypes.f_175830_,
                            readyPos.f_82479_, readyPos.f_82480_, readyPos.f_82481_,
                            12, 1.5, 1.5, 1.5, 0.1);
                }
            }

            // The barrage fires a volley every 4 ticks from tick 12 through tick 108, which is 25
            // volleys of three shots. The running shot index makes the first shot of each volley a
            // multiple of 3, so that shot always hits the target's center. For example, tick 20
            // gives shots 6, 7 and 8. Avatars deal double damage.
            if (action == BARRAGE && ticks >= 12 && ticks < 112 && (ticks - 12) % 4 == 0
                    && target != null && target.m_6084_()) {
                for (int index = 0; index < 3; index++) {
                    int shot = (ticks - 12) / 4 * 3 + index;
                    Vec3 point = barragePoint(target, shot);
                    Vec3 mouth = entity.rigPoint(entity.modelId(), clip(action),
                            entity.actionTime(0), "mouth");
                    var beam = DemonicLegends.ENERGY_BEAM.get().m_20615_(entity.m_9236_());
                    if (beam != null) {
                        beam.initializeFocused(entity, mouth, point,
                                12 * (entity.avatar() ? 2 : 1));
                        entity.m_9236_().m_7967_(beam);
                        entity.getPersistentData().m_128405_("MiniLightningShots",
                                entity.getPersistentData().m_128451_("MiniLightningShots") + 1);
                    }
                }
            }

            // Laser and ice breath release a single beam at tick 24. The laser has the larger
            // damage, size and crater.
            if ((action == LASER || action == ICE) && ticks == 24) {
                beam(entity, "mouth", action == LASER ? 1 : 3,
                        action == LASER ? 75.0f : 35.0f,
                        action == LASER ? 3.0 : 1.5,
                        action == LASER ? 18.0f : 0.0f, 0.0, 0.0);
            }

            // The flaming fire actions run their native procedure every tick. They end at tick 60,
            // or after tick 15 once skill reads zero. They then take a 12-tick recovery and return
            // early, skipping the generic impact and duration steps.
            if (entity.profile() == Profile.KAIDO_FLAMING
                    && (action == FIRE || action == DEMOLITION_GUST)) {
                if (action == FIRE) {
                    BoroBreathProcedure.execute(entity.m_9236_(), entity.m_20185_(),
                            entity.m_20186_(), entity.m_20189_(), entity);
                } else {
                    KaifuProcedure.execute(entity.m_9236_(), entity.m_20185_(),
                            entity.m_20186_(), entity.m_20189_(), entity);
                }
                String key = action == FIRE ? "NativeBoroBreathTicks"
                        : "NativeDemolitionGustTicks";
                entity.getPersistentData().m_128405_(key, entity.getPersistentData().m_128451_(key) + 1);
                if (ticks >= 60 || (ticks > 15 && entity.getPersistentData().m_128459_("skill") == 0.0)) {
                    MinePieceBridge.clearAction(entity);
                    entity.finishExpansionAction();
                    entity.getPersistentData().m_128356_("ExpansionRecovery", entity.m_9236_().m_46467_() + 12);
                }
                return true;
            }

            // Tick on which each melee-style action lands. -1 marks actions with no single impact.
            int impact = switch (action) {
                case BITE -> 17;
                case SCRATCH -> 22;
                case CERB_BITE -> 16;
                case PULSE -> 24;
                case TAIL, SCRAMBLE -> 30;
                case DIVE -> 25;
                case GUST -> 19;
                default -> -1;
            };
            // Because ExpansionImpacts is zero only until this step sets it, damage is applied
            // once per cast. That holds even though the condition stays true on later ticks.
            if (impact >= 0 && ticks >= impact && impacted == 0) {
                Vec3 point = switch (action) {
                    case BITE -> entity.rigPoint(entity.modelId(), clip(action), ticks / 20.0f, "mouth");
                    case SCRATCH -> entity.rigPoint(entity.modelId(), clip(action),
                            ticks / 20.0f, "right_claw");
                    case CERB_BITE -> entity.rigPoint(entity.modelId(), clip(action),
                            ticks / 20.0f, "middle_mouth");
                    // Actions without a striking bone hit from 0.4 of m_20206_ above the entity's
                    // position.
                    default -> entity.m_20182_().m_82520_(0, entity.m_20206_() * 0.4, 0);
                };
                if (action == SCRAMBLE) {
                    LegendDamage.area(entity, point, 22, 50, 1.6);
                    if (entity.m_9236_() instanceof ServerLevel level) {
                        level.m_8767_(ParticleTypes.f_123766_, point.f_82479_, point.f_82480_,
                                point.f_82481_, 32, 15.0, 5.0, 15.0, 0.2);
                        level.m_5594_(null, entity.m_20183_(), SoundEvents.f_12317_,
                                SoundSource.HOSTILE, 5.0f, 0.5f);
                    }
                } else {
                    // Damage and range by action. For example, PULSE deals 60 within 26 blocks,
                    // GUST deals 25 within 16 blocks with 3.0 passed as the last argument, and
                    // every other action uses 1.0.
                    float damage = action == BITE ? 45.0f : action == SCRATCH ? 35.0f
                            : action == CERB_BITE ? 22.0f : action == PULSE ? 60.0f
                            : action == TAIL ? 55.0f : action == DIVE ? 40.0f : 25.0f;
                    double range = action == BITE || action == SCRATCH ? 20.0
                            : action == CERB_BITE ? 8.0 : action == PULSE || action == TAIL ? 26.0 : 16.0;
                    LegendDamage.area(entity, point, range, damage, action == GUST ? 3.0 : 1.0);
                    if (action == PULSE && entity.m_9236_() instanceof ServerLevel level) {
                        TerrainShockwave.schedule(level, entity, point, 18.0f, 0.1f, true);
                    }
                }
                entity.getPersistentData().m_128405_("ExpansionImpacts", 1);
                // Advancing the cycle after each landed hit is what alternates bite and scratch,
                // dive and gust, and pulse and tail on later casts.
                entity.getPersistentData().m_128405_("ExpansionMeleeCycle",
                        entity.getPersistentData().m_128451_("ExpansionMeleeCycle") + 1);
            }

            // From tick 8 to tick 24, the dive sets velocity to 1.5 straight at the target each
            // tick.
            if (action == DIVE && target != null && ticks >= 8 && ticks < 25) {
                entity.m_20256_(target.m_20182_().m_82546_(entity.m_20182_()).m_82541_().m_82490_(1.5));
            }

            // The action ends once ticks reach the clip duration in ticks. For example, a
            // 1.5-second clip ends at tick 30. An 8-tick recovery follows.
            if (ticks >= Math.round(MinePieceBridge.duration(clip(action)) * 20.0f)) {
                entity.finishExpansionAction();
                entity.getPersistentData().m_128356_("ExpansionRecovery", entity.m_9236_().m_46467_() + 8);
            }
            return true;
        }
        // An idle avatar stops here, so none of the chasing or casting below applies to it.
        if (entity.avatar()) {
            return true;
        }

        if (target != null && target.m_6084_()) {
            // A target for which m_7307_ is true is dropped instead of chased.
            if (entity.m_7307_(target)) {
                entity.m_6710_(null);
                return true;
            }
            entity.face(target);
            Vec3 toTarget = target.m_20182_().m_82546_(entity.m_20182_());
            // Horizontal gap between the two bodies, found by subtracting half of each width. It
            // is clamped at zero when they overlap.
            double distance = Math.max(0.0, toTarget.m_165924_() - (entity.m_20205_() + target.m_20205_()) * 0.5);
            if (entity.dragon()) {
                positionDragon(entity, target);
            } else if (entity.yokai() || entity.profile() == Profile.KAIDO_FLAMING) {
                entity.m_20242_(true);
                entity.m_21573_().m_26573_();
                Vec3 aerial = target.m_20182_().m_82520_(0, entity.yokai() ? 10 : entity.dragon() ? 12 : 5, 0);
                Vec3 direction = aerial.m_82546_(entity.m_20182_());
                double stopDistance = entity.dragon() ? 35 : entity.yokai() ? 12 : 16;
                entity.m_20256_(entity.m_20184_().m_82490_(0.75).m_82549_(
                        direction.m_82553_() > stopDistance ? direction.m_82541_().m_82490_(0.30) : Vec3.f_82478_));
            } else {
                entity.m_21573_().m_26573_();
                // Ground movers head toward the target at 1.2 times the f_22279_ attribute until
                // they are within 60% of the profile's reach. The new horizontal velocity is a
                // 65/35 blend of old and new, and vertical speed is left alone.
                Vec3 horizontal = toTarget.m_82542_(1, 0, 1).m_82541_()
                        .m_82490_(distance > entity.profile().reach * 0.6
                                ? entity.m_21133_(Attributes.f_22279_) * 1.2 : 0.0);
                Vec3 current = entity.m_20184_();
                entity.m_20256_(new Vec3(current.f_82479_ * 0.65 + horizontal.f_82479_ * 0.35, current.f_82480_,
                        current.f_82481_ * 0.65 + horizontal.f_82481_ * 0.35));
                entity.m_6858_(distance > 12.0);
            }

            // Movement continues during recovery, but no new action is chosen until the stored
            // tick passes.
            if (entity.m_9236_().m_46467_() < entity.getPersistentData().m_128454_("ExpansionRecovery")) {
                return true;
            }
            // Dragon choice order matters, because each due call spends its timer. Within 48
            // blocks horizontally the dragon only repositions. Otherwise, in order: a pending form
            // volley, a barrage every 200 ticks, melee inside 80 blocks every 48 ticks, and a
            // blast every 200 ticks.
            if (entity.dragon()) {
                if (toTarget.m_165924_() < 48.0) {
                    entity.getPersistentData().m_128405_("DragonAngleRepositions",
                            entity.getPersistentData().m_128451_("DragonAngleRepositions") + 1);
                    return true;
                }
                if (entity.formVolleyPending()) {
                    entity.startBlast();
                    return true;
                }
                if (due(entity, "BarrageReady", 200)) {
                    start(entity, BARRAGE);
                    return true;
                }
                if (entity.m_20280_(target) < 80.0 * 80.0
                        && due(entity, "DragonMeleeReady", 48)) {
                    melee(entity, target);
                    return true;
                }
                if (due(entity, "DragonBlastReady", 200)) {
                    entity.startBlast();
                }
                return true;
            }
            switch (entity.profile()) {
                case CERBERUS -> {
                    // The short-circuit leaves ScrambleReady unspent while the gap is 26 blocks or
                    // more. Biting also needs a gap of 4 blocks or less.
                    if (distance < 26.0 && due(entity, "ScrambleReady", 180)) {
                        start(entity, SCRAMBLE);
                        return true;
                    }
                    if (distance <= 4.0 && due(entity, "CerberusBiteReady", 40)) {
                        start(entity, CERB_BITE);
                    }
                }
                case RAGNIR -> {
                    // Ice breath waits while the skill effect is active. Ticks that do not start
                    // it run aokijiTick.
                    if (!entity.m_21023_(MinePieceBridge.effect("skill"))
                            && due(entity, "IceBreathReady", 200)) {
                        start(entity, ICE);
                        return true;
                    }
                    MinePieceBridge.aokijiTick(entity);
                }
                case MARS -> {
                    if (due(entity, "YellowLaserReady", 160)) {
                        start(entity, LASER);
                        return true;
                    }
                    if (distance < 20.0 && due(entity, "BirdStrikeReady", 65)) {
                        start(entity, (entity.getPersistentData().m_128451_("ExpansionMeleeCycle") & 1) == 0
                                ? DIVE : GUST);
                    }
                }
                // Fire breath takes priority over the demolition gust. Pulse and tail alternate
                // within 30 blocks, every 100 ticks.
                case KAIDO_FLAMING -> {
                    if (due(entity, "FireBreathReady", 180)) {
                        start(entity, FIRE);
                        return true;
                    }
                    if (due(entity, "DemolitionGustReady", 140)) {
                        start(entity, DEMOLITION_GUST);
                        return true;
                    }
                    if (distance < 30.0 && due(entity, "InfernoReady", 100)) {
                        start(entity, (entity.getPersistentData().m_128451_("ExpansionMeleeCycle") & 1) == 0
                                ? PULSE : TAIL);
                    }
                }
                default -> {
                }
            }
            return true;
        }

        // With no live target, every tenth tick it picks the nearest faction enemy inside a box
        // grown by 96 blocks.
        if (entity.f_19797_ % 10 == 0) {
            entity.m_9236_().m_6443_(LivingEntity.class, entity.m_20191_().m_82400_(96),
                            entity::isFactionEnemy).stream()
                    .min(Comparator.comparingDouble(entity::m_20280_))
                    .ifPresent(entity::m_6710_);
        }
        if (entity.profile() == Profile.MARS && entity.yokai() && entity.f_19797_ % 100 == 0) {
            entity.setYokai(false);
        }
        // A dragon whose profile is not an expansion profile reports false here.
        return entity.profile().expansion();
    }

    /**
     * DragonBarrage gets the first claim each tick. When it handles the entity, none of the combat
     * logic above runs that tick.
     */
    public static boolean tick(LegendEntity entity) {
        if (DragonBarrage.tickNpc(entity)) {
            return true;
        }
        return rawTick32(entity);
    }

}
