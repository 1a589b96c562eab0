/*
 * For each living server player whose FruitAbility kind is 1, reapplies the level 4 covenant, its
 * tags and regeneration at amplifier 8, checking at the END phase once every ten ticks.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.CombatFixes;
import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.standalone.Covenant;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Keeps the Imu covenant and regeneration on players holding the Imu fruit ability. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class ImuFruitCovenant {
    public static void grant(ServerPlayer player) {
        // An active Possession session skips everything. Once locked or blocked, only the
        // regeneration is left out; the covenant and tags are still written.
        if (Possession.session(player) != null) return;
        Covenant.grant(player, 4);
        CompoundTag d = player.getPersistentData();
        d.m_128379_("DomiCovenant", true);
        d.m_128405_("ImuCovenantLevel", 4);
        if (CombatFixes.locked(player) || SeaWeakness.blocked(player)) return;
        MobEffectInstance current = player.m_21124_(MobEffects.f_19605_);
        // Unlike ImuCycle, an amplifier above 8 is left alone. Only a missing effect, a lower
        // amplifier or fewer than 100 remaining ticks trigger a 200-tick renewal.
        if (current == null || current.m_19564_() < 8 || current.m_19557_() < 100) player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 200, 8, false, false));
    }

    @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent event) {
        // The modulo on f_19797_ limits grant to one tick in ten. Checks that far apart still
        // renew the effect before it falls much below 100 ticks.
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player && player.m_6084_() && FruitAbility.kind(player) == 1 && player.f_19797_ % 10 == 0) grant(player);
    }
}
