/*
 * Runs the gear-form sequence for eligible Wano Luffy NPCs on the server. Each tick normalizes the
 * stored phase and picks the next one: Gear 5 at half health or against a flaming target, random
 * gear swaps during a fight, and a reset to base after a calm spell. change() writes the new phase
 * and resets the counters, and maintain() then applies the GEAR effect at that phase's amplifier.
 * form() maps the phase to a gear-four body form, which the size event uses for the hitbox. Other
 * handlers stop combat on death or leaving, clear it when the server stops, and send state to new
 * watchers.
 */
package com.obtevan.demoniclegends.gear419532;

import com.obtevan.demoniclegends.expansion.TransformationSeal;
import com.obtevan.demoniclegends.gear4.ElbaphGear4;
import com.obtevan.demoniclegends.gear5.StandaloneGears;
import com.obtevan.demoniclegends.joyboy.JoyboyRegistry;
import com.obtevan.demoniclegends.kraken.KrakenArmsEntity;
import com.obtevan.demoniclegends.update19817.CombatPolicy76;
import com.obtevan.demoniclegends.update19822.GearFive81;
import com.obtevan.demoniclegends.update19853.Majin113;
import com.obtevan.demoniclegends.update19870.NikaNpc130;
import com.obtevan.demoniclegends.upgrade.ElbaphLuffyEntity;
import com.obtevan.demoniclegends.upgrade.IcePrison;
import com.obtevan.neronaimu.MinePieceCombat;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.AIActiveProcedure;
import net.mcreator.minepiece.procedures.AIDevilFruitUserProcedure;
import net.mcreator.minepiece.procedures.SetStatusProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class LuffyGears19532 {
    /**
     * The raw phase is always passed through LuffyGearPolicy19532.phase when read. CLOCK counts
     * ticks of unblocked hostility, capped at 100000, and change() resets it to 0.
     */
    public static final String PHASE = "NpcLuffyPhase19532";
    public static final String CLOCK = "NpcLuffyClock19532";
    /**
     * Only the client handler writes this key; form() reads it when running on the client.
     */
    public static final String CLIENT_FORM = "NpcLuffyClientForm19532";

    public static boolean eligible(Entity entity) {
        return entity instanceof LuffyWanoCountryEntity;
    }

    /**
     * True when the m_6084_ check fails, when the entity has the stun, sea-power or hunger effect,
     * or when it is sealed or frozen.
     */
    public static boolean blocked(LivingEntity entity) {
        return !entity.m_6084_() || entity.m_21023_(MinepieceModMobEffects.STUN.get())
                || entity.m_21023_(MinepieceModMobEffects.SEA_POWER.get())
                || entity.m_21023_(JoyboyRegistry.HUNGER.get())
                || TransformationSeal.locked(entity) || IcePrison.frozen(entity);
    }

    /**
     * On the server the result is nonzero only while the GEAR effect has amplifier 3. In that case
     * the stored phase is mapped through gearFour, so a phase whose gearFour value is 1 gives the
     * large 1.5 by 3.9 hitbox.
     */
    public static int form(Entity entity) {
        if (!eligible(entity) || !(entity instanceof LivingEntity living) || living.m_21204_() == null)
            return 0;
        // The client has no authoritative effect data, so it uses the form copied in from the
        // network.
        if (entity.m_9236_().f_46443_)
            return entity.getPersistentData().m_128451_(CLIENT_FORM);
        if (!(entity instanceof LivingEntity alive) || !alive.m_6084_())
            return 0;
        MobEffectInstance gear = alive.m_21124_(MinepieceModMobEffects.GEAR.get());
        return gear != null && gear.m_19564_() == 3 ? LuffyGearPolicy19532.gearFour(entity.getPersistentData().m_128451_(PHASE)) : 0;
    }

    /**
     * Does nothing until tick() has set the sequence flag, and also does nothing while the entity
     * is blocked, so a removed GEAR effect stays absent until a later tick. A negative target
     * amplifier strips the effect. Otherwise the effect is applied again only when it is missing
     * or its amplifier differs, so its instance is not replaced every tick.
     */
    public static void maintain(LivingEntity entity) {
        if (NikaNpc130.baseLocked(entity))
            return;
        if (!eligible(entity) || entity.m_9236_().f_46443_
                || !entity.getPersistentData().m_128471_("NpcLuffySequence19532") || blocked(entity))
            return;
        int phase = LuffyGearPolicy19532.phase(entity.getPersistentData().m_128451_(PHASE));
        int target = LuffyGearPolicy19532.amplifier(phase);
        MobEffectInstance gear = entity.m_21124_(MinepieceModMobEffects.GEAR.get());
        if (target < 0) {
            if (gear != null)
                entity.m_21195_(MinepieceModMobEffects.GEAR.get());
        } else if (gear == null || gear.m_19564_() != target) {
            entity.m_7292_(new MobEffectInstance(MinepieceModMobEffects.GEAR.get(), -1, target, false, false));
        }
        // Phases below 5 restore the normal texture.
        if (phase < 5)
            ElbaphGear4.restoreTexture((LuffyWanoCountryEntity) entity);
    }

    /**
     * Order matters. Running combat and standalone gears end before the phase changes, and the
     * counters are zeroed. The GEAR effect is removed so maintain() adds it again at the new
     * amplifier. m_6210_ recomputes the size, so bounds() sees the new form. The state is sent to
     * clients last, after everything else is set.
     */
    private static void change(LuffyWanoCountryEntity entity, int target) {
        LuffyGearCombat19532.cancel(entity);
        StandaloneGears.finish(entity);
        CompoundTag data = entity.getPersistentData();
        data.m_128405_(PHASE, LuffyGearPolicy19532.phase(target));
        data.m_128405_(CLOCK, 0);
        data.m_128405_("NewEraLuffyPeak183", 0);
        data.m_128405_("NewEraLuffyCombat183", 0);
        data.m_128405_("NewEraLuffyStage", 0);
        entity.m_21195_(MinepieceModMobEffects.GEAR.get());
        maintain(entity);
        StandaloneGears.sync(entity);
        entity.m_6210_();
        if (entity instanceof ElbaphLuffyEntity boosted)
            boosted.boostNativeHaki();
        LuffyGearNetwork19532.sync(entity);
    }

    public static void tick(LuffyWanoCountryEntity entity) {
        if (NikaNpc130.baseLocked(entity)) {
            StandaloneGears.combat19532(entity);
            return;
        }
        if (Majin113.tick(entity))
            return;
        if (!eligible(entity)) {
            StandaloneGears.combat19532(entity);
            return;
        }
        // Only living, server-side entities that pass the m_21525_ check go on.
        if (!(entity.m_9236_() instanceof ServerLevel level) || !entity.m_6084_() || entity.m_21525_())
            return;

        CompoundTag data = entity.getPersistentData();
        long now = level.m_46467_();
        // Run at most once per game tick.
        if (data.m_128441_("NpcLuffyTick19532") && data.m_128454_("NpcLuffyTick19532") == now)
            return;
        // The stamp is stored before any work, so a second call in the same game tick returns at
        // the check above.
        data.m_128356_("NpcLuffyTick19532", now);
        // On the first run the flag is set before change(0), because change() calls maintain(),
        // which needs the flag.
        if (!data.m_128471_("NpcLuffySequence19532")) {
            data.m_128379_("NpcLuffySequence19532", true);
            change(entity, 0);
        }

        LivingEntity target = entity.m_5448_();
        boolean hostile = target != null && KrakenArmsEntity.hostile(entity, target);
        // A one-element array holds the local phase, so later steps see each change made earlier
        // in this tick.
        int[] phaseRef = { LuffyGearPolicy19532.phase(data.m_128451_(PHASE)) };
        boolean stopped = blocked(entity);
        if (hostile) {
            data.m_128356_("NpcLuffyLastFight19532", now);
            if (!stopped)
                data.m_128405_(CLOCK, Math.min(100000, data.m_128451_(CLOCK) + 1));
        } else if (entity.m_21223_() > entity.m_21233_() * 0.5F
                && now - data.m_128454_("NpcLuffyLastFight19532") >= 200L
                && (phaseRef[0] != 0 || data.m_128451_(CLOCK) != 0)) {
            change(entity, 0);
            phaseRef[0] = 0;
            data.m_128356_("LuffyNextGear19817", 0L);
        }
        if (!hostile || stopped)
            LuffyGearCombat19532.cancel(entity);

        // Math.max(1.0F, …) keeps the division safe when max health is 0. For example, 30 of 100
        // gives 0.3, which forces Gear 5.
        float health = entity.m_21223_() / Math.max(1.0F, entity.m_21233_());
        boolean fifth = health <= 0.5F || GearFive81.eligible(entity) && GearFive81.flaming(target);
        // If the phase is already 5, neither branch runs, so Gear 5 stays until the calm reset.
        // Entering it holds off the next swap for 160 ticks.
        if (fifth && phaseRef[0] != 5 && !stopped) {
            LuffyGearCombat19532.cancel(entity);
            StandaloneGears.finish(entity);
            change(entity, 5);
            phaseRef[0] = 5;
            data.m_128356_("LuffyNextGear19817", now + 160L);
        } else if (hostile && !fifth && !stopped) {
            long next = data.m_128454_("LuffyNextGear19817");
            // A 0 schedule means the fight just began, so the first swap comes 40 ticks later.
            if (next == 0L) {
                next = now + 40L;
                data.m_128356_("LuffyNextGear19817", next);
            }
            // If it is 80 or more ticks past the scheduled swap and no gear combat move is
            // running, any standalone gear still active is finished.
            if (now >= next + 80L && !LuffyGearCombat19532.running(entity))
                StandaloneGears.finish(entity);
            if (now >= next && !LuffyGearCombat19532.running(entity)
                    && !MinePieceCombat.skillActive(entity)) {
                // CombatPolicy76 chooses from the current phase, a random roll from 0 to 11 and
                // the health fraction. The next swap is set 120 to 240 ticks ahead, because
                // m_188503_(121) yields 0 to 120.
                int selected = CombatPolicy76.gear(phaseRef[0],
                        entity.m_217043_().m_188503_(12), health);
                if (selected != phaseRef[0]) {
                    change(entity, selected);
                    phaseRef[0] = selected;
                }
                data.m_128356_("LuffyNextGear19817", now + 120L + entity.m_217043_().m_188503_(121));
            }
        }

        maintain(entity);
        int form = LuffyGearPolicy19532.gearFour(phaseRef[0]);
        // Phases with no gear-four form use the standalone combat path and skip the gear-four AI
        // below.
        if (form == 0) {
            StandaloneGears.combat19532(entity);
            return;
        }

        AIActiveProcedure.execute(level, entity);
        AIDevilFruitUserProcedure.execute(entity);
        // This is an exact class test, so subclasses such as ElbaphLuffyEntity do not get these
        // status values.
        if (entity.getClass() == LuffyWanoCountryEntity.class)
            SetStatusProcedure.execute(entity, 25.0, 3.0, 8.0, 8.0);
        if (!stopped && hostile)
            LuffyGearCombat19532.tick(entity, target);
        // Clients drop state older than 100 ticks, so a refresh every 10 ticks keeps it fresh.
        if (entity.f_19797_ % 10 == 0)
            LuffyGearNetwork19532.sync(entity);
    }

    /**
     * LOWEST priority lets this size replace whatever earlier handlers set. Form 1 is 1.5 by 3.9
     * with eyes at 3.55, and any other nonzero form is 1.05 by 3.1 with eyes at 2.75.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void bounds(EntityEvent.Size event) {
        int form = form(event.getEntity());
        if (form == 0) return;
        event.setNewSize(EntityDimensions.m_20395_(form == 1 ? 1.5F : 1.05F, form == 1 ? 3.9F : 3.1F));
        event.setNewEyeHeight(form == 1 ? 3.55F : 2.75F);
    }

    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking event) {
        if (event.getEntity() instanceof ServerPlayer player
                && event.getTarget() instanceof LuffyWanoCountryEntity entity && eligible(entity))
            LuffyGearNetwork19532.to(player, entity);
    }

    @SubscribeEvent
    public static void died(LivingDeathEvent event) {
        if (event.getEntity() instanceof LuffyWanoCountryEntity entity && eligible(entity))
            LuffyGearCombat19532.cancel(entity);
    }

    @SubscribeEvent
    public static void leave(EntityLeaveLevelEvent event) {
        if (!event.getLevel().f_46443_ && event.getEntity() instanceof LuffyWanoCountryEntity entity
                && eligible(entity))
            LuffyGearCombat19532.cancel(entity);
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        LuffyGearCombat19532.clear();
    }

    private LuffyGears19532() {
    }
}
