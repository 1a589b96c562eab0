/*
 * Limits and schedules the work of Cerberus-related entities for each server level. A Budget for
 * each level caps counted ScrambleHead entities at 48 in total and 3 per caster, and allows 4 path
 * recomputations per tick. headJoin counts a bound head or cancels its join. headLeave, and
 * cleanup for heads that never made it into the world, give the count back through release.
 * cerberus drives one mob's targeting, skill window, melee and technique casts, keeping its
 * cooldowns and markers in the entity's data tag.
 */
package com.obtevan.demoniclegends.update19522;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.MinePieceFactions;
import com.obtevan.demoniclegends.cerberus.PetCerberus;
import com.obtevan.demoniclegends.cerberus.ScrambleHead;
import com.obtevan.demoniclegends.standalone.StandaloneCombat;
import com.obtevan.demoniclegends.update19521.Bounty19521;
import com.obtevan.demoniclegends.update19826.Cerberus85;
import com.obtevan.neronaimu.MinePieceCombat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.mcreator.minepiece.procedures.AIActiveProcedure;
import net.mcreator.minepiece.procedures.AIGunkoProcedure;
import net.mcreator.minepiece.procedures.StartTechniqueEntityProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.common.extensions.IForgeEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class CerberusPerformance19522 {
    /**
     * tick and paths form a per-tick path counter that is reset when the tick changes. total and
     * heads count the heads currently counted in this level, the latter per caster UUID.
     */
    private static final class Budget {
        long tick;
        int paths;
        int total;
        final Map<UUID, Integer> heads = new HashMap<>();
    }

    private static final Map<ServerLevel, Budget> BUDGET = new WeakHashMap<>();
    /**
     * Maps each newly counted head to the game tick at which cleanup checks whether it was really
     * added.
     */
    private static final Map<ScrambleHead, Long> PROVISIONAL = new HashMap<>();

    @SubscribeEvent
    public static void cleanup(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, in the END phase.
        if (event.phase != TickEvent.Phase.END) return;
        for (var iterator = PROVISIONAL.entrySet().iterator(); iterator.hasNext(); ) {
            var entry = iterator.next();
            ScrambleHead head = entry.getKey();
            // Entries wait until their deadline. After that, a head not added to the world is
            // released, and the entry is dropped either way.
            if (head.m_9236_().m_46467_() < entry.getValue()) continue;
            if (!((IForgeEntity) (Object) head).isAddedToWorld()) release(head, (ServerLevel) head.m_9236_());
            iterator.remove();
        }
    }

    @SubscribeEvent
    public static void stop(ServerStoppingEvent event) {
        PROVISIONAL.clear();
        BUDGET.clear();
    }

    private static Budget budget(ServerLevel level) { return BUDGET.computeIfAbsent(level, ignored -> new Budget()); }

    // Applies boss buffs at most once every 40 ticks.
    public static void buffs(LegendEntity cerberus) {
        CompoundTag data = Bounty19521.data(cerberus);
        // A missing key reads as 0, so the first call applies buffs. Applying at tick 100 defers
        // the next until tick 140.
        long tick = cerberus.m_9236_().m_46467_();
        if (tick >= data.m_128454_("CerberusBuffs19522")) {
            MinePieceBridge.applyBossBuffs(cerberus);
            data.m_128356_("CerberusBuffs19522", tick + 40);
        }
    }

    // Intentionally does nothing.
    public static void petTechnique(LevelAccessor level, Entity pet, double id, double x, double z) {
    }

    /**
     * headJoin counts only heads carrying this caster UUID.
     */
    public static void bind(ScrambleHead head, LivingEntity caster) { Bounty19521.data(head).m_128362_("CerberusCaster19522", caster.m_20148_()); }

    /**
     * HIGHEST priority, so an over-budget join is cancelled before lower-priority handlers run.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void headJoin(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof ScrambleHead head) || !(event.getLevel() instanceof ServerLevel level)) return;
        CompoundTag data = Bounty19521.data(head);
        if (!data.m_128403_("CerberusCaster19522")) return;
        UUID caster = data.m_128342_("CerberusCaster19522");
        Budget budget = budget(level);
        int caster_count = budget.heads.getOrDefault(caster, 0);
        // With 3 heads counted for a caster, that caster's fourth head is cancelled, and so is any
        // head once the level holds 48.
        if (budget.total >= 48 || caster_count >= 3) { event.setCanceled(true); return; }
        budget.total++;
        budget.heads.merge(caster, 1, Integer::sum);
        // This flag makes release act only once per counted head.
        data.m_128379_("CerberusCounted19522", true);
        PROVISIONAL.put(head, level.m_46467_() + 2);
    }

    @SubscribeEvent
    public static void headLeave(EntityLeaveLevelEvent event) {
        if (!(event.getEntity() instanceof ScrambleHead head) || !(event.getLevel() instanceof ServerLevel level)) return;
        PROVISIONAL.remove(head);
        release(head, level);
    }

    private static void release(ScrambleHead head, ServerLevel level) {
        CompoundTag data = Bounty19521.data(head);
        if (!data.m_128471_("CerberusCounted19522")) return;
        data.m_128473_("CerberusCounted19522");
        Budget budget = budget(level);
        // Never goes below zero. computeIfPresent removes the caster's entry when its count would
        // reach zero.
        budget.total = Math.max(0, budget.total - 1);
        UUID caster = data.m_128342_("CerberusCaster19522");
        budget.heads.computeIfPresent(caster, (id, count) -> count <= 1 ? null : count - 1);
    }

    /**
     * Returns true only when m_5624_ was asked to move and reported success. Each mob waits 10
     * ticks between attempts, and each level allows 4 new paths per tick.
     */
    public static boolean path(Mob mob, LivingEntity target, long tick) {
        if (!(mob.m_9236_() instanceof ServerLevel level)) return false;
        Budget budget = budget(level);
        if (budget.tick != tick) { budget.tick = tick; budget.paths = 0; }
        CompoundTag data = Bounty19521.data(mob);
        if (tick < data.m_128454_("CerberusPath19522")) return false;
        double move_x = target.m_20185_() - data.m_128459_("CerberusPathX19522");
        double move_z = target.m_20189_() - data.m_128459_("CerberusPathZ19522");
        // If navigation is still running and the target has moved under 2 blocks (squared distance
        // below 4) since the last path, the attempt is postponed without using budget.
        if (!mob.m_21573_().m_26571_() && move_x * move_x + move_z * move_z < 4) {
            data.m_128356_("CerberusPath19522", tick + 10);
            return false;
        }
        // A full budget sets no cooldown, so the mob retries on the next tick.
        if (budget.paths >= 4) return false;
        budget.paths++;
        data.m_128356_("CerberusPath19522", tick + 10);
        data.m_128347_("CerberusPathX19522", target.m_20185_());
        data.m_128347_("CerberusPathZ19522", target.m_20189_());
        return mob.m_21573_().m_5624_(target, 1.35);
    }

    public static void cerberus(LevelAccessor level, Entity raw) {
        if (!Cerberus85.first(raw)) return;
        if (!(raw instanceof Mob mob) || raw.m_9236_().f_46443_ || !raw.m_6084_() || Combat19522.disabled(mob)) return;
        CompoundTag data = Bounty19521.data(mob);
        long tick = mob.m_9236_().m_46467_();
        // When controlled, a target must also pass PetCerberus.enemy.
        boolean controlled = data.m_128403_("CerberusOwner170");
        LivingEntity focus = mob.m_5448_();
        if (!valid(mob, focus, controlled)) focus = mob.m_21214_();
        if (!valid(mob, focus, controlled)) {
            focus = null;
            // Only uncontrolled mobs search, every 20 ticks. They test at most 64 entities within
            // 32 blocks and keep the closest valid rebel, starting from a squared limit of 32².
            if (!controlled && mob.f_19797_ % 20 == 0) {
                int tested = 0;
                double best = 32.0 * 32.0;
                for (LivingEntity candidate : mob.m_9236_().m_45976_(LivingEntity.class, mob.m_20191_().m_82400_(32.0))) {
                    if (++tested > 64) break;
                    if (valid(mob, candidate, false) && MinePieceFactions.rebel(candidate) && mob.m_20280_(candidate) < best) {
                        focus = candidate; best = mob.m_20280_(candidate);
                    }
                }
            }
        }
        if (focus != null) {
            if (controlled) data.m_128362_("CerberusEnemy170", focus.m_20148_());
            mob.m_6710_(focus);
            Combat19522.face(mob, focus);
        }
        if (MinePieceCombat.skillActive(mob)) {
            long started = data.m_128454_("CerberusSkillSince19521");
            // A zero or future start is reset to now. For 160 ticks the skill handlers run instead
            // of the normal AI; after that the action is cleared.
            if (started == 0 || started > tick) data.m_128356_("CerberusSkillSince19521", started = tick);
            if (tick - started <= 160) {
                if (!StandaloneCombat.dispatch(level, mob)) AIGunkoProcedure.execute(level, mob);
                return;
            }
            MinePieceBridge.clearAction(mob); data.m_128473_("CerberusSkillSince19521");
        } else data.m_128473_("CerberusSkillSince19521");
        AIActiveProcedure.execute(level, mob);
        if (focus == null) { mob.m_6710_(null); mob.m_6858_(false); return; }
        mob.m_6710_(focus);
        Combat19522.face(mob, focus);
        // Reach is at least 3.5. Widths 2 and 1 give 2.6, which rounds up to 3.5; widths 4 and 1
        // give 4.2. Distances are squared, so the comparisons use reach².
        double reach = Math.max(3.5, mob.m_20205_() * 0.8 + focus.m_20205_());
        double distance = mob.m_20280_(focus);
        mob.m_6858_(distance > reach * reach);
        if (distance > reach * reach) path(mob, focus, tick);
        // The 18-tick melee cooldown is set only when m_7327_ succeeds, and the cast step is then
        // skipped.
        if (distance <= reach * reach && mob.m_142582_(focus) && tick >= data.m_128454_("CerberusMelee19521") && mob.m_7327_(focus)) {
            data.m_128356_("CerberusMelee19521", tick + 18); return;
        }
        if (tick >= data.m_128454_("CerberusCast19521") && distance < 48 * 48 && mob.m_142582_(focus)) {
            // Beyond reach it uses 9301; within reach it alternates between 9300 and 9302 every
            // 160 ticks. Casts need sight and a range under 48 blocks, and are followed by a
            // 160-tick cooldown.
            double id = distance > reach * reach ? 9301 : tick / 160 % 2 == 0 ? 9300 : 9302;
            StartTechniqueEntityProcedure.execute(level, mob, 0, id, 8);
            data.m_128356_("CerberusCast19521", tick + 160);
        }
    }

    private static boolean valid(Mob mob, LivingEntity candidate, boolean controlled) {
        return Combat19522.enemy(mob, candidate) && (!controlled || PetCerberus.enemy(mob, candidate));
    }

    private CerberusPerformance19522() {}
}
