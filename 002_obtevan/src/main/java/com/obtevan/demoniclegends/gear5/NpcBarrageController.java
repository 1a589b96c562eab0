/*
 * Runs Gear 5 barrages for mobs: a JoyboyEntity casts slot 31 through JoyboyBarrage, and any other
 * mob casts slot 38 through KrakenGatling. Each call feeds Gear5BarrageSchedule, then stops,
 * continues the running barrage, or finds a hostile target in range and starts a new one. The
 * mob's persistent data holds a text status in BarrageState157 and a running count of starts.
 */
package com.obtevan.demoniclegends.gear5;

import com.obtevan.demoniclegends.joyboy.JoyboyBarrage;
import com.obtevan.demoniclegends.joyboy.JoyboyCombat;
import com.obtevan.demoniclegends.joyboy.JoyboyEntity;
import com.obtevan.demoniclegends.kraken.KrakenArmsEntity;
import com.obtevan.demoniclegends.kraken.KrakenGatling;
import com.obtevan.demoniclegends.upgrade.ElbaphLuffyEntity;

import java.util.Comparator;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.StartTechniqueEntityProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** Server-side casting controller for entities that are not {@code ServerPlayer}s. */
public final class NpcBarrageController {
    public static void tick(Mob mob) {
        if (!(mob.m_9236_() instanceof ServerLevel level) || !mob.m_6084_()) return;
        CompoundTag data = mob.getPersistentData();
        long time = level.m_46467_();
        // Stamping the game time makes a second call in the same tick return at once.
        if (data.m_128441_("NpcBarrageTick157") && data.m_128454_("NpcBarrageTick157") == time) return;
        data.m_128356_("NpcBarrageTick157", time);
        boolean joyboy = mob instanceof JoyboyEntity;
        int selected = joyboy ? 31 : 38;
        boolean gearFiveActive = StandaloneGears.five(mob);
        // Happens once per mob: a barrage still running is finished before the flags are stored.
        if (!data.m_128471_("NpcBarrageMigration157")) {
            if (joyboy ? JoyboyBarrage.running((JoyboyEntity) mob)
                    : KrakenGatling.running(mob)) finish(mob);
            /* One-time reset of barrage state saved by older versions. */
            data.m_128379_("Gear5BarrageArmed156", false);
            data.m_128379_("NpcBarrageMigration157", true);
        }
        // The gear level is reported before any early return, so the schedule sees every Gear 5
        // change even while the mob is blocked.
        Gear5BarrageSchedule.observe(data, gearFiveActive ? 5 : 0, time);
        boolean active = joyboy ? JoyboyBarrage.running((JoyboyEntity) mob)
                : KrakenGatling.running(mob);
        // m_21525_ counts like stun and sea power: any one of them stops a running barrage.
        boolean blocked = mob.m_21525_() || mob.m_21023_(MinepieceModMobEffects.STUN.get())
                || mob.m_21023_(MinepieceModMobEffects.SEA_POWER.get());
        if (!gearFiveActive || blocked) {
            data.m_128359_("BarrageState157", !gearFiveActive ? "not_gear_5"
                    : "disabled_or_stunned");
            if (active) finish(mob);
            return;
        }
        // A running barrage only advances; targeting and the schedule are not checked again until
        // it ends.
        if (active) {
            data.m_128347_("skill", selected);
            if (joyboy) JoyboyBarrage.tick((JoyboyEntity) mob); else KrakenGatling.tick(mob);
            return;
        }
        /* Wait until the schedule allows the next barrage. */
        if (!Gear5BarrageSchedule.due(data, time)) {
            data.m_128359_("BarrageState157", "waiting_five_seconds");
            return;
        }

        LivingEntity target = mob.m_5448_();
        /* Without a living target, rescan for the nearest hostile every ten ticks. */
        if ((target == null || !target.m_6084_()) && time % 10L == 0L) {
            // Candidates must be inside the bounding box grown by 48 and pass the hostility check;
            // the one with the smallest squared distance becomes the mob's target.
            target = level.m_6443_(LivingEntity.class, mob.m_20191_().m_82400_(48.0),
                            candidate -> KrakenArmsEntity.hostile(mob, candidate)).stream()
                    .min(Comparator.comparingDouble(mob::m_20280_)).orElse(null);
            if (target != null) mob.m_6710_(target);
        }
        if (target == null || !target.m_6084_()) {
            data.m_128359_("BarrageState157", "pending_enemy");
            return;
        }
        /* Joyboy starts within 64 blocks, others within 48. */
        if (mob.m_20280_(target) > (joyboy ? 4096 : 2304)) {
            data.m_128359_("BarrageState157", "pending_range");
            return;
        }
        // Clears leftover state from any earlier move before the new technique starts.
        finish(mob);
        StartTechniqueEntityProcedure.execute(level, mob, 0.0, selected, 8.0);
        if (joyboy) {
            data.m_128347_("joyboy_active_skill", selected);
            data.m_128347_("joyboy_move_started", mob.f_19797_);
            JoyboyBarrage.begin((JoyboyEntity) mob);
        } else {
            data.m_128405_("NewEraLuffyActive", selected);
            data.m_128356_("NewEraLuffyStarted", time);
            KrakenGatling.begin(mob);
        }
        // The schedule gets 200 ticks for Joyboy and 300 for others, the same values as the player
        // cooldowns.
        Gear5BarrageSchedule.started(data, time, joyboy ? 200 : 300);
        data.m_128405_("BarrageStarts157", data.m_128451_("BarrageStarts157") + 1);
        data.m_128359_("BarrageState157", joyboy ? "bajrang_gatling" : "kraken_gatling");
        // The first barrage tick runs in the same call that starts it.
        if (joyboy) JoyboyBarrage.tick((JoyboyEntity) mob); else KrakenGatling.tick(mob);
    }

    /**
     * Only Joyboy and ElbaphLuffyEntity mobs have cleanup here; for any other mob this does
     * nothing.
     */
    private static void finish(Mob mob) {
        if (mob instanceof JoyboyEntity joyboy) JoyboyCombat.finish(joyboy);
        else if (mob instanceof ElbaphLuffyEntity luffy) StandaloneGears.finish(luffy);
    }

    private NpcBarrageController() {}
}
