/*
 * Runs the ability in a slot for a fruit number and reports whether it went off. Fruit 3 hands the
 * work to thorn combat. Fruit 4 runs nightmare abilities: summoning Zaza on a 3600-tick cooldown,
 * opening one nightmare gate, or commanding nightmares at the aimed enemy. Any other fruit or slot
 * returns false.
 */
package com.obtevan.demoniclegends.thorns;

import com.obtevan.demoniclegends.nightmares.NightmareEntity;
import com.obtevan.demoniclegends.nightmares.NightmareOwners;
import com.obtevan.demoniclegends.nightmares.NightmareSummoning;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class ThornAbilities {
    public static boolean cast(ServerPlayer player, int fruit, int slot) {
        ServerLevel level = player.m_284548_();
        NightmareOwners owners = NightmareOwners.get(level);
        if (fruit == 3) {
            // The player's nightmare owner record is revived before each thorn ability.
            owners.revive(player.m_20148_());
            return ThornCombat.perform(player, slot);
        }
        if (fruit != 4) return false;
        // The aimed entity, up to 160 blocks away, may be null; slots 0 and 1 still run and pass
        // it on.
        LivingEntity aim = ThornTargets.aimed(player, 160.0);
        switch (slot) {
            case 0 -> {
                long now = level.m_46467_();
                if (now < player.getPersistentData().m_128454_("RainGodReadyAt")) return false;
                owners.revive(player.m_20148_()); player.getPersistentData().m_128379_("LegendsHasNightmares", true);
                ThornTargets.command(player, aim); NightmareEntity zaza = NightmareSummoning.spawnZaza(player);
                // The cooldown is stored as an absolute game time, so it carries across logouts;
                // 3600 ticks is three minutes at 20 ticks per second.
                if (aim != null) zaza.m_6710_(aim); player.getPersistentData().m_128356_("RainGodReadyAt", now + 3600L);
            }
            case 1 -> {
                // Only one gate can be open at a time; a second attempt only sends a message.
                if (NightmareSummoning.hasPortal(player)) { player.m_5661_(Component.m_237113_("Your nightmare gate is already open."), true); return false; }
                owners.revive(player.m_20148_()); player.getPersistentData().m_128379_("LegendsHasNightmares", true);
                ThornTargets.command(player, aim); NightmareSummoning.openPortal(player);
            }
            // Commanding needs an aimed entity, unlike summoning.
            case 2 -> { if (aim == null) { player.m_5661_(Component.m_237113_("Aim at an enemy to command your nightmares."), true); return false; } ThornTargets.command(player, aim); player.m_5661_(Component.m_237113_("Your nightmares are attacking the selected enemy."), true); }
            default -> { return false; }
        }
        return true;
    }
}
