/*
 * Keeps a refreshed set of effects on players whose FruitAbility.kind is 1, and takes them off
 * when the kind changes. At the end of each server player tick, every 10th tick, the handler
 * either calls grant or removes the layers. grant skips possessed players, normalizes movement,
 * grants covenant level 4 and sets persistent tags. It then either strips its own effects (when
 * locked or sea-blocked) or tops up regeneration, resistance and strength. Persistent marker
 * booleans record which effects this class applied, so removal can tell its own effects apart.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.CombatFixes;
import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.standalone.Covenant;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Timed Imu body and covenant layer. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class ImuFruitCovenant {
    /**
     * Reapplies for 240 ticks only when the effect is missing, weaker, or at the same amplifier
     * with under 100 ticks left; the 10-tick refresh therefore keeps it well above zero. Example:
     * strength at amplifier 2 with 90 ticks left is replaced, while amplifier 3 from elsewhere is
     * left alone and no marker is set.
     */
    private static void effect(ServerPlayer player, MobEffect effect, int amplifier, String marker) {
        MobEffectInstance live = player.m_21124_(effect);
        if (live == null || live.m_19564_() < amplifier || live.m_19564_() == amplifier && live.m_19557_() < 100) {
            player.m_7292_(new MobEffectInstance(effect, 240, amplifier, false, false, true));
            player.getPersistentData().m_128379_(marker, true);
        }
    }
    /**
     * Without the marker nothing is touched; with it, only an effect at exactly this amplifier is
     * removed, so a different-level effect from another source survives, and the marker is cleared
     * in both cases.
     */
    private static void removeOwn(ServerPlayer player, MobEffect effect, int amplifier, String marker) {
        if (!player.getPersistentData().m_128471_(marker)) return;
        MobEffectInstance live = player.m_21124_(effect);
        if (live != null && live.m_19564_() == amplifier) player.m_21195_(effect);
        player.getPersistentData().m_128473_(marker);
    }
    public static void grant(ServerPlayer player) {
        if (Possession.session(player) != null) return;
        ImuMovement.normalize(player);
        Covenant.grant(player, 4);
        CompoundTag data = player.getPersistentData();
        data.m_128379_("DomiCovenant", true);
        data.m_128405_("ImuCovenantLevel", 4);
        // Locked players lose only strength, sea-blocked players lose strength and resistance;
        // regeneration is not removed, and returning here skips every refresh below.
        if (CombatFixes.locked(player) || SeaWeakness.blocked(player)) {
            removeOwn(player, MobEffects.f_19600_, 2, "ImuFruitStrength");
            if (SeaWeakness.blocked(player)) removeOwn(player, MobEffects.f_19606_, 3, "ImuFruitResistance");
            return;
        }
        MobEffectInstance regeneration = player.m_21124_(MobEffects.f_19605_);
        // Regeneration has no marker, so removeOwn never strips it; it is reapplied at amplifier 8
        // for 200 ticks when missing, weaker or running low.
        if (regeneration == null || regeneration.m_19564_() < 8 || regeneration.m_19557_() < 100) player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 200, 8, false, false));
        effect(player, MobEffects.f_19606_, 3, "ImuFruitResistance");
        effect(player, MobEffects.f_19600_, 2, "ImuFruitStrength");
    }
    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Runs only in the END phase, for a living server player, once every 10 ticks of its tick
        // count.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player) || !player.m_6084_() || player.f_19797_ % 10 != 0) return;
        if (FruitAbility.kind(player) == 1) grant(player);
        else {
            removeOwn(player, MobEffects.f_19606_, 3, "ImuFruitResistance");
            ImuMovement.removeOldSpeed(player);
            removeOwn(player, MobEffects.f_19600_, 2, "ImuFruitStrength");
        }
    }
}
