/*
 * Runs on the server for living mobs from the minepiece, demoniclegends and neronaimu namespaces,
 * keeping its timers as game-time values in each mob's persistent data. The hurt handler records
 * when a mob last dealt damage; the tick handler tops up Rocks mobs, caps how long a guard is
 * held, resets skills whose counters stop changing, and otherwise makes an idle mob attack or path
 * toward its target. The path counter is static and shared by all mobs.
 */
package com.obtevan.demoniclegends.update19826;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.rocks1959.RocksMember1959;
import com.obtevan.demoniclegends.standalone.StandaloneEffects;
import com.obtevan.demoniclegends.update19522.Combat19522;
import com.obtevan.demoniclegends.update19522.ShanksSusano19522;
import com.obtevan.demoniclegends.update19526.Swords19526;
import com.obtevan.demoniclegends.update19817.Combat76;
import com.obtevan.demoniclegends.upgrade.IcePrison;
import com.obtevan.neronaimu.MinePieceCombat;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class Combat85 {
    /**
     * Starts at -1 so the first tick seen resets the counter.
     */
    private static long pathTick = -1L;
    private static int paths;

    private Combat85() {}

    public static boolean silver(Entity entity) {
        return entity instanceof RocksMember1959 member && member.rocksIndex() == 7;
    }

    public static boolean supported(Mob mob) {
        String namespace = EntityType.m_20613_(mob.m_6095_()).m_135827_();
        return namespace.equals("minepiece") || namespace.equals("demoniclegends")
                || namespace.equals("neronaimu");
    }

    /**
     * A missing key reads as 0, so only a mob whose NoGuard19826 time is still ahead of the game
     * time counts.
     */
    public static boolean noGuard(Entity entity) {
        return entity instanceof Mob
                && entity.getPersistentData().m_128454_("NoGuard19826")
                > entity.m_9236_().m_46467_();
    }

    /**
     * With watch time 1000, now 1099 is not stalled and 1100 is.
     */
    public static boolean stalled(long now, long progressTime) {
        return now - progressTime >= 100L;
    }

    public static boolean guardExpired(long now, long start) {
        return now - start >= 24L;
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void hurt(LivingHurtEvent event) {
        // Lowest priority lets other handlers cancel or zero the damage first; only a positive,
        // uncancelled hit by a Mob is recorded.
        if (!event.isCanceled() && event.getAmount() > 0F
                && event.getSource().m_7639_() instanceof Mob mob) {
            mob.getPersistentData().m_128356_("Hit19826", mob.m_9236_().m_46467_());
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Mob mob) || mob.m_9236_().f_46443_
                || !mob.m_6084_() || !supported(mob)) return;

        long now = mob.m_9236_().m_46467_();
        CompoundTag data = mob.getPersistentData();
        String id = EntityType.m_20613_(mob.m_6095_()).toString();
        // Rocks entities get Combat76.health with 700 and the Infusion effect re-added when
        // missing, whenever their tick counter is a multiple of 20.
        if ((id.equals("demoniclegends:rocks")
                || id.equals("demoniclegends:rocks_demonic"))
                && mob.f_19797_ % 20 == 0) {
            Combat76.health(mob, 700D);
            MobEffect infusion = StandaloneEffects.INFUSION.get();
            if (!mob.m_21023_(infusion)) {
                mob.m_7292_(new MobEffectInstance(infusion, -1, 0, false, false, true));
            }
        }
        LivingEntity target = mob.m_5448_();
        if (Combat19522.disabled(mob) || IcePrison.frozen(mob)
                || !Combat19522.enemy(mob, target)) {
            data.m_128473_("GuardStart19826");
            data.m_128473_("SkillWatch19826");
            return;
        }

        // Drop a guard that has been held too long and block guarding for a while.
        if (mob.m_21023_(MinepieceModMobEffects.GUARD.get())) {
            if (!data.m_128441_("GuardStart19826")) data.m_128356_("GuardStart19826", now);
            if (guardExpired(now, data.m_128454_("GuardStart19826"))) {
                mob.m_21195_(MinepieceModMobEffects.GUARD.get());
                mob.m_5810_();
                // Guarding is blocked for 40 ticks through the NoGuard19826 time read by
                // noGuard(), alongside a 40-tick guard cooldown effect.
                data.m_128356_("NoGuard19826", now + 40L);
                data.m_128473_("GuardStart19826");
                mob.m_7292_(new MobEffectInstance(
                        MinepieceModMobEffects.COOLDOWN_TIME_GUARD.get(), 40, 0, false, false));
                Combat19522.animate(mob, "empty");
            }
        } else {
            // Any tick without the guard clears the start, so each new guard gets the full 24
            // ticks.
            data.m_128473_("GuardStart19826");
        }

        // Reset a skill whose state has not changed for too long.
        boolean active = MinePieceCombat.skillActive(mob);
        double skill = data.m_128459_("skill");
        if (active || skill != 0D) {
            // Folds the skill value and cnt1 to cnt6 into one 31-based hash with wrapping
            // arithmetic, so a change in any of them restarts the 100-tick watch.
            long fingerprint = Double.doubleToLongBits(skill);
            for (int index = 1; index <= 6; index++) {
                fingerprint = 31L * fingerprint
                        + Double.doubleToLongBits(data.m_128459_("cnt" + index));
            }
            if (!data.m_128441_("SkillWatch19826")
                    || data.m_128454_("SkillFingerprint19826") != fingerprint) {
                data.m_128356_("SkillWatch19826", now);
                data.m_128356_("SkillFingerprint19826", fingerprint);
                return;
            }
            // Both early returns mean the code below runs only when no skill is in progress or
            // right after a stalled one is cleared.
            if (!stalled(now, data.m_128454_("SkillWatch19826"))) return;
            MinePieceBridge.clearAction(mob);
            Combat19522.animate(mob, "empty");
            data.m_128473_("SkillWatch19826");
        } else {
            data.m_128473_("SkillWatch19826");
        }
        if (mob instanceof LegendEntity legend && legend.action() != 0) return;
        if (mob.m_21023_(MinepieceModMobEffects.GUARD.get())
                || Swords19526.busy(mob) || ShanksSusano19522.active(mob)) return;

        // Fallback attack when the mob has not hit anything for a while.
        if (!data.m_128441_("Hit19826")) data.m_128356_("Hit19826", now);
        // With the last hit at 1000 the fallback waits until 1040, and a recent fallback also
        // holds it for 20 ticks.
        if (now - data.m_128454_("Hit19826") < 40L
                || now < data.m_128454_("Fallback19826")) return;

        Combat19522.face(mob, target);
        // Reach is half the combined widths plus 1.6, never under 2.6: two 0.6-wide mobs give 2.2,
        // raised to 2.6, compared as a square against the squared distance.
        double attack = Math.max(2.6D, (mob.m_20205_() + target.m_20205_()) * .5D + 1.6D);
        if (mob.m_20280_(target) <= attack * attack && mob.m_142582_(target)) {
            mob.m_6674_(InteractionHand.MAIN_HAND);
            mob.m_7327_(target);
            data.m_128356_("Fallback19826", now + 20L);
            return;
        }
        // Each mob repaths at most once per 20 ticks.
        if (now < data.m_128454_("Path19826")) return;
        // At most four path recalculations per game tick across all mobs.
        if (pathTick != now) {
            pathTick = now;
            paths = 0;
        }
        // Mobs turned away here set no path time, so they try again on the next tick.
        if (paths < 4) {
            paths++;
            mob.m_21573_().m_5624_(target, 1.10D);
            data.m_128356_("Path19826", now + 20L);
        }
    }
}
