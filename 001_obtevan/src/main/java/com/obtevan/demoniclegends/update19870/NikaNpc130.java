/*
 * Runs a one-time Nika berserk phase for ElbaphLuffyEntity NPCs. On each living tick on the
 * server, tick does one of three things: it ends an active phase when the NPC dies or the timer
 * passes; it unlocks a spent NPC once it has rested; or it starts the phase when
 * FormPolicy127.enter allows it. All state is kept in the entity's persistent data. NikaActive127
 * marks a running phase, NikaUsed130 stops a second begin, and NikaSpent130 locks the base state
 * after finish. Both expiry and the death event go through finish, which clears every gear, combat
 * and form key. While the lock holds, the Gear effect is refused.
 */
package com.obtevan.demoniclegends.update19870;

import com.obtevan.demoniclegends.expansion.ExpansionCombat;
import com.obtevan.demoniclegends.gear419532.LuffyGearCombat19532;
import com.obtevan.demoniclegends.gear419532.LuffyGearNetwork19532;
import com.obtevan.demoniclegends.gear5.StandaloneGears;
import com.obtevan.demoniclegends.update19867.FormPolicy127;
import com.obtevan.demoniclegends.update19867.FormState127;
import com.obtevan.demoniclegends.update19871.NikaVitals135;
import com.obtevan.demoniclegends.upgrade.ElbaphLuffyEntity;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class NikaNpc130 {
    /**
     * True only for an ElbaphLuffyEntity whose NikaSpent130 flag is set; finish sets that flag and
     * tick clears it after the NPC has rested.
     */
    public static boolean baseLocked(LivingEntity entity) { return entity instanceof ElbaphLuffyEntity && entity.getPersistentData().m_128471_("NikaSpent130"); }
    /**
     * When the entity is locked, this returns Integer.MAX_VALUE in place of base, so a base of 40
     * becomes 2147483647.
     */
    public static int threshold(int base, LivingEntity entity) { return baseLocked(entity) ? Integer.MAX_VALUE : base; }

    public static void begin(ElbaphLuffyEntity luffy) {
        CompoundTag data = luffy.getPersistentData();
        // Stops a restart while the phase runs, and stops a second use until tick clears
        // NikaUsed130.
        if (data.m_128471_("NikaActive127") || data.m_128471_("NikaUsed130")) return;
        long now = luffy.m_9236_().m_46467_();
        // Earlier gear combat and standalone gear states are ended, and gear four is reset to 0,
        // before form 5 is written, so the Nika state does not sit on top of an older gear.
        LuffyGearCombat19532.cancel(luffy);
        StandaloneGears.finish(luffy);
        luffy.gearFourForm(0);
        data.m_128405_("NewEraLuffyPeak183", 5);
        data.m_128405_("NewEraLuffyForm", 5);
        luffy.m_20088_().m_135381_(ElbaphLuffyEntity.WHITE_FORM, true);
        data.m_128379_("NikaUsed130", true);
        data.m_128379_("NikaActive127", true);
        // The end time is game time plus 1200 ticks. At time 10000 it is 11200, and tick ends the
        // phase once the time reaches 11200.
        data.m_128356_("NikaBerserkUntil127", now + NikaPolicy130.DURATION);
        MobEffectInstance gear = luffy.m_21124_(MinepieceModMobEffects.GEAR.get());
        // The Gear effect is replaced only when it is missing or its non-negative duration is
        // shorter than 1201 ticks. A negative (endless) or longer effect is kept.
        if (gear == null || gear.m_19557_() >= 0 && gear.m_19557_() < NikaPolicy130.DURATION + 1) {
            luffy.m_7292_(new MobEffectInstance(MinepieceModMobEffects.GEAR.get(), NikaPolicy130.DURATION + 1, 4, false, false));
        }
        FormState127.marker(luffy, FormState127.NIKA, true);
        FormState127.marker(luffy, FormState127.BERSERK, true);
        NikaVitals135.begin(luffy);
        StandaloneGears.sync(luffy);
        luffy.boostNativeHaki();
    }

    /**
     * Runs when the NBT flag or FormState127 still shows Nika, so a half-cleared state is also
     * torn down. Setting NikaSpent130 starts the base lock.
     */
    public static void finish(ElbaphLuffyEntity luffy) {
        CompoundTag data = luffy.getPersistentData();
        if (!data.m_128471_("NikaActive127") && !FormState127.nika(luffy)) return;
        data.m_128379_("NikaSpent130", true);
        data.m_128379_("NikaActive127", false);
        data.m_128473_("NikaBerserkUntil127");
        data.m_128473_("NikaNpcScan130");
        ExpansionCombat.finish(luffy);
        LuffyGearCombat19532.cancel(luffy);
        StandaloneGears.finish(luffy);
        // Loops over a copy of the key set because matching keys are removed inside the loop.
        for (String key : new ArrayList<>(data.m_128431_()))
            if (key.startsWith("NpcBarrage")) data.m_128473_(key);
        // These counters are set to 0 instead of being removed.
        for (String key : new String[] {"NpcLuffyPhase19532","NpcLuffyClock19532","NpcLuffySequence19532",
                "NpcLuffyClientForm19532","NewEraLuffyPeak183","NewEraLuffyCombat183","NewEraLuffyStage","NewEraLuffyForm","NewEraLuffySequence"})
            data.m_128405_(key, 0);
        data.m_128379_("PRESS_Z", false);
        NikaVitals135.clear(luffy);
        FormState127.marker(luffy, FormState127.NIKA, false);
        FormState127.marker(luffy, FormState127.BERSERK, false);
        luffy.m_21195_(MinepieceModMobEffects.GEAR.get());
        luffy.gearFourForm(0);
        luffy.m_20088_().m_135381_(ElbaphLuffyEntity.WHITE_FORM, false);
        luffy.m_20088_().m_135381_(ElbaphLuffyEntity.KRAKEN_ACTIVE, false);
        StandaloneGears.sync(luffy);
        luffy.boostNativeHaki();
        LuffyGearNetwork19532.sync(luffy);
        luffy.m_6210_();
    }

    /**
     * Keeps the current target while FormState127 still counts it as a victim. Otherwise it
     * searches at most once every 10 ticks and targets the nearest victim by squared distance.
     * When nothing is found it sets the target to null.
     */
    private static void target(ElbaphLuffyEntity luffy, ServerLevel level, long now) {
        if (FormState127.victim(luffy, luffy.m_5448_())) return;
        CompoundTag data = luffy.getPersistentData();
        // NikaNpcScan130 holds the earliest time of the next search; a missing key reads as 0, so
        // the first search runs at once.
        if (now < data.m_128454_("NikaNpcScan130")) return;
        data.m_128356_("NikaNpcScan130", now + 10L);
        List<LivingEntity> found = new ArrayList<>();
        // Looks in the bounding box grown by 80 blocks on each side and gathers at most 64
        // candidates that pass the victim check.
        level.m_260826_(EntityTypeTest.m_156916_(LivingEntity.class), luffy.m_20191_().m_82400_(80.0),
                candidate -> FormState127.victim(luffy, candidate), found, 64);
        LivingEntity nearest = null;
        double best = Double.MAX_VALUE;
        for (LivingEntity candidate : found) {
            double distance = luffy.m_20280_(candidate);
            if (distance < best) { nearest = candidate; best = distance; }
        }
        luffy.m_6710_(nearest);
    }

    /**
     * Skipped on the client and for possession bodies and render proxies.
     */
    public static void tick(ElbaphLuffyEntity luffy) {
        if (!(luffy.m_9236_() instanceof ServerLevel level) || luffy.getPersistentData().m_128471_("LegendsPossessionBody")
                || luffy.getPersistentData().m_128471_("NewEraRenderProxy19858")) return;
        CompoundTag data = luffy.getPersistentData();
        long now = level.m_46467_();
        boolean active = data.m_128471_("NikaActive127");
        // The expiry check comes before the alive check, so a dead NPC that is still active is
        // cleaned up here.
        if (active && (!luffy.m_6084_() || NikaPolicy130.expired(now, data.m_128454_("NikaBerserkUntil127")))) {
            finish(luffy);
            return;
        }
        if (!luffy.m_6084_()) return;
        // While locked, the NPC neither starts nor keeps up the phase. Unlocking needs health of
        // at least 98% of the maximum, so a maximum of 600 needs 588, and more than 200 ticks
        // since NewEraLuffyLastFight183.
        if (baseLocked(luffy)) {
            // Unlock again once out of combat, near full health and idle for a while
            if (luffy.m_5448_() == null && luffy.m_21223_() >= luffy.m_21233_() * .98F
                    && now - data.m_128454_("NewEraLuffyLastFight183") > 200L) {
                // Clearing both flags lets begin run once more.
                data.m_128379_("NikaSpent130", false);
                data.m_128379_("NikaUsed130", false);
            }
            return;
        }
        // Uses the NPC's current and maximum health to decide entry; NikaUsed130 limits begin to
        // once per unlock.
        if (!active && !data.m_128471_("NikaUsed130") && FormPolicy127.enter(true, true, false,
                luffy.m_21223_(), luffy.m_21233_())) {
            begin(luffy);
            active = true;
        }
        // The markers are set again on every tick so that they stay on for the whole phase.
        if (active) {
            FormState127.marker(luffy, FormState127.NIKA, true);
            FormState127.marker(luffy, FormState127.BERSERK, true);
            target(luffy, level, now);
        }
    }

    /**
     * HIGHEST priority runs the tick before lower-priority listeners of the same event.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void living(LivingEvent.LivingTickEvent event) { if (event.getEntity() instanceof ElbaphLuffyEntity luffy) tick(luffy); }

    /**
     * Refuses the Gear effect on a locked NPC, whatever its source.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void applicable(MobEffectEvent.Applicable event) {
        if (baseLocked(event.getEntity()) && event.getEffectInstance().m_19544_() == MinepieceModMobEffects.GEAR.get())
            event.setResult(Event.Result.DENY);
    }

    /**
     * Death also ends the phase and sets the lock.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void death(LivingDeathEvent event) { if (event.getEntity() instanceof ElbaphLuffyEntity luffy) finish(luffy); }

    private NikaNpc130() {}
}
