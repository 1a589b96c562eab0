/*
 * Runs the ranged barrage for Joyboy and every other Mob passed in, at most once per game tick per
 * entity, using a persistent tag that holds the last tick handled. tick screens out non-server
 * levels, entities that fail m_6084_ and entities busy with GiantSlam or ExpansionCombat. It then
 * hands off to available, which walks a fixed chain of gates and writes the reason it stopped to
 * BarrageState157. When every gate passes, available either advances a running barrage or starts a
 * new one. Joyboy uses JoyboyBarrage, skill id 31 and a 200-tick schedule, while every other
 * entity uses KrakenGatling, id 38 and 300 ticks.
 */
package com.obtevan.demoniclegends.gear5;

import com.obtevan.demoniclegends.expansion.ExpansionCombat;
import com.obtevan.demoniclegends.joyboy.JoyboyBarrage;
import com.obtevan.demoniclegends.joyboy.JoyboyCombat;
import com.obtevan.demoniclegends.joyboy.JoyboyEntity;
import com.obtevan.demoniclegends.kraken.KrakenArmsEntity;
import com.obtevan.demoniclegends.kraken.KrakenGatling;
import com.obtevan.demoniclegends.upgrade.ElbaphLuffyEntity;
import com.obtevan.neronaimu.MinePieceCombat;

import java.util.Comparator;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.StartTechniqueEntityProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * Drives the Gear 5 barrage of the Joyboy and Elbaph Luffy NPCs: a schedule gate, target acquisition and a range
 * check (64 blocks for Joyboy, 48 otherwise) before the barrage starts.
 */
public final class NpcBarrageController {
    public static void tick(Mob entity) {
        if (!(entity.m_9236_() instanceof ServerLevel level) || !entity.m_6084_() || GiantSlam.running(entity)
                || ExpansionCombat.running(entity)) return;
        CompoundTag tag = entity.getPersistentData();
        long gameTime = level.m_46467_();
        // The tick is stamped before available runs, so a second call in the same game tick
        // returns here even when the first pass stopped early.
        if (tag.m_128441_("NpcBarrageTick157") && tag.m_128454_("NpcBarrageTick157") == gameTime) return;
        tag.m_128356_("NpcBarrageTick157", gameTime);
        available(entity);
    }

    /** The barrage check: schedule, state, target and range, then the start. */
    private static void available(Mob entity) {
        ServerLevel level = (ServerLevel) entity.m_9236_();
        CompoundTag tag = entity.getPersistentData();
        long gameTime = level.m_46467_();
        boolean joyboy = entity instanceof JoyboyEntity;
        // The skill id is written to "skill" while a barrage runs and is passed to
        // StartTechniqueEntityProcedure, so both must use the same value.
        int move = joyboy ? 31 : 38;
        boolean gear5 = StandaloneGears.five(entity);

        // NpcBarrageMigration157 is persistent, so this cleanup runs once per entity for its whole
        // saved lifetime.
        if (!tag.m_128471_("NpcBarrageMigration157")) {
            // One-time migration: stop a barrage left running and disarm the old schedule flag.
            if (joyboy ? JoyboyBarrage.running((JoyboyEntity) entity) : KrakenGatling.running(entity)) finish(entity);
            tag.m_128379_("Gear5BarrageArmed156", false);
            tag.m_128379_("NpcBarrageMigration157", true);
        }

        // Feed the current gear level into the barrage schedule.
        Gear5BarrageSchedule.observe(tag, gear5 ? 5 : 0, gameTime);
        // running is read after observe, so the schedule always sees the current gear level, even
        // on passes that finish or advance a barrage.
        boolean running = joyboy ? JoyboyBarrage.running((JoyboyEntity) entity) : KrakenGatling.running(entity);
        boolean disabled = entity.m_21525_() || entity.m_21023_(MinepieceModMobEffects.STUN.get())
                || entity.m_21023_(MinepieceModMobEffects.SEA_POWER.get());
        // A running barrage is finished rather than left paused, and not_gear_5 takes precedence
        // over disabled_or_stunned when both apply.
        if (!gear5 || disabled) {
            tag.m_128359_("BarrageState157", !gear5 ? "not_gear_5" : "disabled_or_stunned");
            if (running) finish(entity);
            return;
        }
        if (running) {
            // Keep the running barrage's skill id set and advance it.
            tag.m_128347_("skill", move);
            if (joyboy) JoyboyBarrage.tick((JoyboyEntity) entity);
            else KrakenGatling.tick(entity);
            return;
        }
        // && binds tighter than ||, so this is (eligible, queued and NewEraLuffyTick equal to now)
        // or (an approach stamp less than 80 ticks old).
        if (GiantSlam.eligible(entity) && tag.m_128471_("NewEraGiantQueued172")
                && tag.m_128454_("NewEraLuffyTick") == gameTime || tag.m_128441_("NewEraGiantApproach172")
                && gameTime - tag.m_128454_("NewEraGiantApproach172") < 80) {
            tag.m_128359_("BarrageState157", "approaching_giant_grab");
            return;
        }
        if (MinePieceCombat.skillActive(entity) || tag.m_128459_("skill") != 0.0D) {
            // Another technique is still in progress.
            tag.m_128359_("BarrageState157", "waiting_current_technique");
            return;
        }
        if (!Gear5BarrageSchedule.due(tag, gameTime)) {
            tag.m_128359_("BarrageState157", "waiting_five_seconds");
            return;
        }
        // Without a live target, search every ten ticks for the nearest hostile within 48 blocks.
        LivingEntity target = entity.m_5448_();
        if (target == null || !target.m_6084_()) {
            // On ticks not divisible by 10, a missing target falls straight through to
            // pending_enemy, which limits how often the box query runs.
            if (gameTime % 10 == 0L) {
                target = level.m_6443_(LivingEntity.class, entity.m_20191_().m_82400_(48.0), other -> KrakenArmsEntity.hostile(entity, other))
                        .stream().min(Comparator.comparingDouble(entity::m_20280_)).orElse(null);
                if (target != null) entity.m_6710_(target);
            }
        }
        if (target == null || !target.m_6084_()) {
            tag.m_128359_("BarrageState157", "pending_enemy");
            return;
        }
        // Distances are compared squared: 64 × 64 = 4096 for Joyboy, 48 × 48 = 2304 otherwise.
        double allowed = joyboy ? 64.0D : 48.0D;
        if (entity.m_20280_(target) > allowed * allowed) {
            tag.m_128359_("BarrageState157", "pending_range");
            return;
        }

        // finish clears leftover technique state from the entity's own combat code before the new
        // technique starts.
        finish(entity);
        StartTechniqueEntityProcedure.execute(level, entity, 0.0D, move, 8.0D);
        if (joyboy) {
            tag.m_128347_("joyboy_active_skill", move);
            tag.m_128347_("joyboy_move_started", entity.f_19797_);
            JoyboyBarrage.begin((JoyboyEntity) entity);
        } else {
            tag.m_128405_("NewEraLuffyActive", move);
            tag.m_128356_("NewEraLuffyStarted", gameTime);
            KrakenGatling.begin(entity);
        }
        // The duration passed here is 200 ticks for Joyboy and 300 otherwise, and it feeds the
        // next due check.
        Gear5BarrageSchedule.started(tag, gameTime, joyboy ? 200 : 300);
        tag.m_128405_("BarrageStarts157", tag.m_128451_("BarrageStarts157") + 1);
        tag.m_128359_("BarrageState157", joyboy ? "bajrang_gatling" : "kraken_gatling");
        // The barrage is advanced once on the start tick, so its first step does not wait for the
        // next tick.
        if (joyboy) JoyboyBarrage.tick((JoyboyEntity) entity);
        else KrakenGatling.tick(entity);
    }

    /**
     * finish dispatches on the concrete type, and a Mob that is neither type is left untouched.
     */
    private static void finish(Mob entity) {
        if (entity instanceof JoyboyEntity joyboy) JoyboyCombat.finish(joyboy);
        else if (entity instanceof ElbaphLuffyEntity luffy) StandaloneGears.finish(luffy);
    }

    private NpcBarrageController() {}
}
