/*
 * Drives a timed fist barrage from state kept in the entity's persistent data. begin stores the
 * running flag, a zero age, an optional target UUID and an aim point. tick then advances the age
 * at most once per game tick, re-aims at a live target, and spawns a fist on ages the combat
 * policy picks. It finishes at age 100, or earlier when the entity dies, StandaloneGears.five
 * fails, the aim is missing or the target is lost. cancel clears the flags without finishing,
 * while finish hands off to the Joyboy or GumGum finish routine.
 */
package com.obtevan.demoniclegends.gear5;

import com.obtevan.demoniclegends.joyboy.BajrangTrajectory;
import com.obtevan.demoniclegends.joyboy.BarrageFistEntity;
import com.obtevan.demoniclegends.joyboy.JoyboyCombat;
import com.obtevan.demoniclegends.joyboy.JoyboyCombatPolicy;
import com.obtevan.demoniclegends.joyboy.JoyboyEntity;
import com.obtevan.demoniclegends.joyboy.JoyboyRegistry;
import com.obtevan.demoniclegends.kraken.KrakenArmsEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side driver for Gear 5's Bajrang Gatling.
 * Fist geometry/tracking stays in BajrangTrajectory & BarrageFistEntity.
 */
public final class BajrangGatling {
    public static boolean running(LivingEntity entity) {
        return entity.getPersistentData().m_128471_(ACTIVE);
    }

    public static void begin(LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();
        data.m_128379_(ACTIVE, true);
        data.m_128405_(AGE, 0);
        // Stamping the last-advance tick one below the current game time lets a tick in this same
        // game tick pass the repeat guard and reach age 1.
        data.m_128356_(MOVEMENT, entity.m_9236_().m_46467_() - 1);
        LivingEntity target = GumGumBarrages.target(entity);
        Vec3 aim = target == null
                ? GumGumBarrages.aim(entity)
                : target.m_20191_().m_82399_();
        // An old target UUID is cleared first, so a barrage begun without a target never tracks
        // one left by an earlier run.
        data.m_128473_(TARGET);
        if (target != null) {
            data.m_128362_(TARGET, target.m_20148_());
        }
        data.m_128347_(AIM_X, aim.f_82479_);
        data.m_128347_(AIM_Y, aim.f_82480_);
        data.m_128347_(AIM_Z, aim.f_82481_);
        if (entity instanceof JoyboyEntity joyboy) {
            joyboy.barrageActive(true);
            joyboy.setAnimation("bajrang_gatling");
            joyboy.setAnimationProcedure("bajrang_gatling");
        }
        GumGumBarrages.animate(entity, true);
    }

    public static void cancel(LivingEntity entity) {
        entity.getPersistentData().m_128379_(ACTIVE, false);
        if (entity instanceof JoyboyEntity joyboy) {
            joyboy.barrageActive(false);
        }
    }

    public static void tick(LivingEntity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel level)
                || !running(entity)) {
            return;
        }
        CompoundTag data = entity.getPersistentData();
        long now = level.m_46467_();
        // Repeat guard: with the stamp at 500 and game time 500, a second call returns without
        // aging or spawning.
        if (data.m_128454_(MOVEMENT) == now) {
            return;
        }
        data.m_128356_(MOVEMENT, now);
        if (!entity.m_6084_() || !StandaloneGears.five(entity)) {
            finish(entity);
            return;
        }
        if (!data.m_128441_(AIM_X) || !data.m_128441_(AIM_Y)
                || !data.m_128441_(AIM_Z)) {
            finish(entity);
            return;
        }
        LivingEntity target = null;
        // A stored target that is missing, not hostile or beyond 128 blocks (squared distance
        // above 16384) ends the barrage instead of falling back to the last aim. Otherwise the aim
        // follows its bounding-box centre.
        if (data.m_128403_(TARGET)) {
            if (!(level.m_8791_(data.m_128342_(TARGET))
                    instanceof LivingEntity living)
                    || !KrakenArmsEntity.hostile(entity, living)
                    || entity.m_20280_(living) > 128.0D * 128.0D) {
                finish(entity);
                return;
            }
            target = living;
            Vec3 center = living.m_20191_().m_82399_();
            data.m_128347_(AIM_X, center.f_82479_);
            data.m_128347_(AIM_Y, center.f_82480_);
            data.m_128347_(AIM_Z, center.f_82481_);
        }
        int age = data.m_128451_(AGE) + 1;
        data.m_128405_(AGE, age);
        if (entity instanceof JoyboyEntity joyboy) {
            joyboy.barrageActive(true);
        }

        // A negative result means no fist this age; otherwise the value is the launch index given
        // to both the trajectory and the fist's tracking.
        int launch = JoyboyCombatPolicy.barrageFist(age);
        if (launch >= 0) {
            Vec3 aim = new Vec3(data.m_128459_(AIM_X),
                    data.m_128459_(AIM_Y), data.m_128459_(AIM_Z));
            float radius = target == null ? 1.0F : target.m_20205_();
            BajrangTrajectory.Flight flight = BajrangTrajectory.launch(
                    entity.m_20182_(), aim, radius, launch);
            BarrageFistEntity fist = (BarrageFistEntity) JoyboyRegistry.BARRAGE_FIST.get()
                    .m_20615_(level);
            if (fist != null) {
                fist.launch(entity, flight.start(), flight.end(), flight.travel());
                if (target != null) {
                    fist.track(target, launch);
                }
                // The spawn count rises only when the level accepts the fist.
                if (level.m_7967_(fist)) {
                    data.m_128405_(FISTS,
                            data.m_128451_(FISTS) + 1);
                }
            }
        }
        // Checked after spawning, so age 100 can still launch a fist before the barrage finishes.
        if (age >= 100) {
            finish(entity);
        }
    }

    private static void finish(LivingEntity entity) {
        if (entity instanceof JoyboyEntity joyboy) {
            JoyboyCombat.finish(joyboy);
        } else {
            GumGumBarrages.finish(entity);
        }
    }

    private static final String ACTIVE = "JoyboyBarrageActive156";
    private static final String AGE = "JoyboyBarrageAge156";
    private static final String MOVEMENT = "JoyboyBarrageMoveTick151";
    private static final String AIM_X = "BajrangAimX157";
    private static final String AIM_Y = "BajrangAimY157";
    private static final String AIM_Z = "BajrangAimZ157";
    private static final String TARGET = "BajrangTarget159";
    private static final String FISTS = "BajrangFistsSpawned157";

    private BajrangGatling() {
    }
}
