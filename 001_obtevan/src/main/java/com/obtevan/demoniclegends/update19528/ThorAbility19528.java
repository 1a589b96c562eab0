/*
 * Adds Thor Bullet as an extra LokiStyle move and runs it for a Loki-style ServerPlayer through
 * its rig, and for non-avatar LOKI NPCs on their own living tick. Both paths use start, which sets
 * ACTION, stamps a 32-tick cast end and a 260-tick NPC ready time, faces the target and spawns a
 * CombatEffect19526 with effect 8. tick keeps the caster still until the cast ends.
 */
package com.obtevan.demoniclegends.update19528;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.systems.NativeCooldown;
import com.obtevan.demoniclegends.thorns.ThornTargets;
import com.obtevan.demoniclegends.update19522.Combat19522;
import com.obtevan.demoniclegends.update19526.CombatEffect19526;
import com.obtevan.demoniclegends.update19526.EffectRegistry19526;
import com.obtevan.demoniclegends.upgrade.Aim;
import com.obtevan.demoniclegends.upgrade.IcePrison;
import com.obtevan.demoniclegends.upgrade.LokiCooldown;
import com.obtevan.demoniclegends.upgrade.LokiEquipment;
import com.obtevan.demoniclegends.upgrade.LokiStyle;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;
import com.obtevan.demoniclegends.upgrade.SkillBounty;

import java.util.Arrays;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Thor Bullet technique for Loki-style players and Loki NPCs, using the
 * hammer timeline and a combat effect projectile.
 */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class ThorAbility19528 {
    /**
     * Action id for both player rigs and Loki NPCs, apart from the Ragnir moves' 90 to 94; tick
     * drives only casters in this action.
     */
    public static final int ACTION = 95;

    /**
     * Returns a new array with Thor Bullet carrying ACTION appended last, so a 6-entry base gives
     * 7 entries; base itself is not changed.
     */
    public static LokiStyle.Move[] moves(LokiStyle.Move[] base) {
        LokiStyle.Move[] extended = Arrays.copyOf(base, base.length + 1);
        extended[base.length] = new LokiStyle.Move("Thor Bullet", 1_500_000_000L,
                260, 160, ACTION);
        return extended;
    }

    /**
     * Every path returns true, so a refusal still counts as handled. FruitAbility.spend of 260 is
     * checked last, so energy is taken only after the rig idle, bounty and both cooldown checks
     * pass.
     */
    public static boolean cast(ServerPlayer player) {
        if (!LokiStyle.active(player) || !player.m_6084_() || player.m_5833_()
                || IcePrison.frozen(player) || SeaWeakness.blocked(player)
                || !LokiEquipment.held(player)) return true;
        LegendEntity rig = LokiStyle.rig(player);
        if (rig == null || rig.dragon() || rig.action() != 0
                || !SkillBounty.unlocked(player, 1_500_000_000L)
                || !NativeCooldown.ready(player)
                || player.m_9236_().m_46467_() < NativeCooldown.until(player, "ThorBullet19528")
                || !FruitAbility.spend(player, 260.0)) return true;
        start(rig, player, Aim.target(player, rig, 180.0, 14.0));
        // 160 ticks of cooldown; the 32 sent with effect 8 matches start's cast window.
        NativeCooldown.start(player, "ThorBullet19528", 160L);
        UpdateNetwork19528.cast(player, 8, 32);
        return true;
    }

    private static void start(LegendEntity caster, LivingEntity owner,
            LivingEntity target) {
        caster.startAction(ACTION);
        caster.getPersistentData().m_128356_("ThorCastUntil19528",
                caster.m_9236_().m_46467_() + 32L);
        caster.getPersistentData().m_128356_("ThorReady19528",
                caster.m_9236_().m_46467_() + 260L);
        caster.m_6710_(target);
        CombatEffect19526 projectile = EffectRegistry19526.TYPE.m_20615_(caster.m_9236_());
        // When m_20615_ gives null no projectile spawns, but the action and timers stay set, so
        // tick still ends the action.
        if (projectile != null) {
            projectile.launch(owner, target, 8, 0);
            caster.m_9236_().m_7967_(projectile);
        }
    }

    /**
     * Returns false when the caster is in another action; otherwise it consumes the tick and
     * returns true.
     */
    public static boolean tick(LegendEntity caster) {
        if (caster.action() != ACTION) return false;
        // Once game time reaches ThorCastUntil19528 the action is finished and cleared. Before
        // that, m_26573_ is called on m_21573_ each tick and the caster faces any m_5448_ target.
        if (caster.m_9236_().m_46467_()
                >= caster.getPersistentData().m_128454_("ThorCastUntil19528")) {
            caster.finishExpansionAction();
            MinePieceBridge.clearAction(caster);
        } else {
            caster.m_21573_().m_26573_();
            if (caster.m_5448_() != null)
                Combat19522.face(caster, caster.m_5448_());
        }
        return true;
    }

    public static Vec3 hand(
            LivingEntity entity, float animation,
            Vec3 fallback) {
        // Uses a player's rig or the LegendEntity itself; any other entity, or a player without a
        // rig, gets fallback. animation is capped at 1.2.
        LegendEntity caster = entity instanceof ServerPlayer paw
                ? LokiStyle.rig(paw) : entity instanceof LegendEntity direct ? direct : null;
        return caster == null ? fallback
                : caster.rigPoint("loki", "loki_conqueror_eruption",
                        Math.min(1.2F, animation), "hammer_contact");
    }

    @SubscribeEvent
    public static void npc(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof LegendEntity caster) || caster.m_9236_().f_46443_
                || caster.avatar() || caster.profile() != Profile.LOKI || caster.dragon()
                || caster.action() != 0 || caster.m_21525_() || IcePrison.frozen(caster)
                || SeaWeakness.blocked(caster)) return;
        LivingEntity target = caster.m_5448_();
        long now = caster.m_9236_().m_46467_();
        // Also needs m_20280_ below 128 squared and LokiCooldown ready. start resets
        // ThorReady19528, so an NPC casting at 1000 may cast again from 1260.
        if (target != null && target.m_6084_() && ThornTargets.enemy(caster, target)
                && caster.m_20280_(target) < 128.0 * 128.0
                && now >= caster.getPersistentData().m_128454_("ThorReady19528")
                && LokiCooldown.ready(caster) && !MinePieceBridge.busy(caster)) {
            start(caster, caster, target);
            LokiCooldown.used(caster);
        }
    }
}
