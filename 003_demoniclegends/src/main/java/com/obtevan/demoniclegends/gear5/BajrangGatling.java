/*
 * Runs a timed fist barrage. begin stores an aim point, an optional target id and an age counter
 * in persistent data, and starts the hover from BajrangAerial. tick runs at most once per game
 * tick on a server level: it advances the age, keeps the aim on a hostile living target and spawns
 * fists in groups of four whenever JoyboyCombatPolicy.barrageFist gives a slot. The run finishes
 * on death, on loss of gear five, when the target is lost, or at BajrangAerial.END; cancel instead
 * stops the hover and clears the active flag without calling finish.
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class BajrangGatling {
    public static boolean running(LivingEntity entity) {
        return entity.getPersistentData().m_128471_("JoyboyBarrageActive156");
    }

    public static void begin(LivingEntity entity) {
        BajrangAerial.begin(entity);
        CompoundTag data = entity.getPersistentData();
        data.m_128379_("BajrangSequence165", true);
        data.m_128379_("JoyboyBarrageActive156", true);
        data.m_128405_("JoyboyBarrageAge156", 0);
        // Stored one tick behind the current game time, so a tick call in this same game tick is
        // not skipped by the once-per-tick guard.
        data.m_128356_("JoyboyBarrageMoveTick151", entity.m_9236_().m_46467_() - 1L);
        LivingEntity target = GumGumBarrages.target(entity);
        Vec3 aim = target != null ? target.m_20191_().m_82399_() : GumGumBarrages.aim(entity);
        // Cleared before it is rewritten, so a target id left by an earlier run does not survive
        // when no target is found now.
        data.m_128473_("BajrangTarget159");
        if (target != null) data.m_128362_("BajrangTarget159", target.m_20148_());
        data.m_128347_("BajrangAimX157", aim.f_82479_);
        data.m_128347_("BajrangAimY157", aim.f_82480_);
        data.m_128347_("BajrangAimZ157", aim.f_82481_);
        if (entity instanceof JoyboyEntity joyboy) {
            joyboy.barrageActive(true);
            joyboy.setAnimation("bajrang_gatling");
            joyboy.setAnimationProcedure("bajrang_gatling");
        }
        GumGumBarrages.animate(entity, true);
    }

    public static void cancel(LivingEntity entity) {
        BajrangAerial.end(entity);
        entity.getPersistentData().m_128379_("JoyboyBarrageActive156", false);
        if (entity instanceof JoyboyEntity joyboy) joyboy.barrageActive(false);
    }

    public static void tick(LivingEntity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel world) || !running(entity)) return;
        CompoundTag data = entity.getPersistentData();
        long now = world.m_46467_();
        // Keeps repeated calls in one game tick from advancing the age and spawning fists twice.
        if (data.m_128454_("JoyboyBarrageMoveTick151") == now) return;
        data.m_128356_("JoyboyBarrageMoveTick151", now);
        if (!entity.m_6084_() || !StandaloneGears.five(entity)) { finish(entity); return; }
        // A barrage marked active without the sequence flag is set up here and starts moving on
        // the next tick.
        if (!data.m_128471_("BajrangSequence165")) { begin(entity); return; }
        if (!data.m_128441_("BajrangAimX157") || !data.m_128441_("BajrangAimY157")
                || !data.m_128441_("BajrangAimZ157")) { finish(entity); return; }
        LivingEntity target = null;
        if (data.m_128403_("BajrangTarget159")) {
            Entity found = world.m_8791_(data.m_128342_("BajrangTarget159"));
            if (!(found instanceof LivingEntity living) || !KrakenArmsEntity.hostile(entity, living)
                    || entity.m_20280_(living) > 128D * 128D) { finish(entity); return; }
            target = living;
            // The aim follows the target's current box each tick.
            Vec3 aim = living.m_20191_().m_82399_();
            data.m_128347_("BajrangAimX157", aim.f_82479_);
            data.m_128347_("BajrangAimY157", aim.f_82480_);
            data.m_128347_("BajrangAimZ157", aim.f_82481_);
        }
        int age = data.m_128451_("JoyboyBarrageAge156") + 1;
        data.m_128405_("JoyboyBarrageAge156", age);
        BajrangAerial.tick(entity, age);
        if (entity instanceof JoyboyEntity joyboy) joyboy.barrageActive(true);
        int local = JoyboyCombatPolicy.barrageFist(age);
        // Fires only on slots that are multiples of 4 and spawns four fists with offsets local to
        // local+3, so slot 8 gives 8, 9, 10 and 11. Negative slots spawn nothing.
        if (local >= 0 && local % 4 == 0) for (int i = 0; i < 4; i++) {
            int tick = local + i;
            Vec3 aim = new Vec3(data.m_128459_("BajrangAimX157"),
                    data.m_128459_("BajrangAimY157"), data.m_128459_("BajrangAimZ157"));
            BajrangTrajectory.Flight flight = BajrangTrajectory.launch(entity.m_20182_(), aim,
                    target == null ? 1F : target.m_20205_(), tick);
            BarrageFistEntity fist = (BarrageFistEntity) ((EntityType<?>) JoyboyRegistry.BARRAGE_FIST.get())
                    .m_20615_(world);
            if (fist == null) continue;
            fist.launch(entity, flight.start(), flight.end(), flight.travel());
            if (target != null) fist.track(target, tick);
            // Counts only fists that the level accepted.
            if (world.m_7967_(fist)) data.m_128405_("BajrangFistsSpawned157",
                    data.m_128451_("BajrangFistsSpawned157") + 1);
        }
        // Age 112 or more ends the run, matching the end of the hover.
        if (age >= BajrangAerial.END) finish(entity);
    }

    /**
     * Joyboy entities end through JoyboyCombat and other entities through GumGumBarrages.
     */
    private static void finish(LivingEntity entity) {
        if (entity instanceof JoyboyEntity joyboy) JoyboyCombat.finish(joyboy);
        else GumGumBarrages.finish(entity);
    }

    private BajrangGatling() {}
}
