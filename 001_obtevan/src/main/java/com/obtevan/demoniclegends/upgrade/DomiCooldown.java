/*
 * Shows a Domi Reversi cooldown message to a server player at tick end whenever its f_19797_ is a
 * multiple of 20. It does so only when FruitAbility reports kind 1 with action 10 selected and
 * Possession.session is null. The remaining time is the stored ready value for the selected
 * ability minus the level's m_46467_ value.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.FruitAbility;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class DomiCooldown {
    public static void show(ServerPlayer player, long remaining) {
        // Rounds up and clamps negatives to zero. Remaining 25 gives (25+19)/20 = 2, shown as
        // 0:02. Remaining 1500 gives 75, shown as 1:15. Zero or less shows the ready text.
        long seconds = (Math.max(0L, remaining) + 19L) / 20L;
        player.m_5661_(Component.m_237113_(seconds == 0L ? "Domi Reversi ready"
                : "Domi Reversi cooldown: " + seconds / 60L + ":"
                        + String.format("%02d", seconds % 60L)), true);
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player)
                || player.f_19797_ % 20 != 0 || FruitAbility.kind(player) != 1
                || FruitAbility.selectedAction(player) != 10
                || Possession.session(player) != null) return;
        long ready = player.getPersistentData().m_128454_(FruitAbility.readyKey(player, FruitAbility.selected(player)));
        show(player, ready - player.m_9236_().m_46467_());
    }
}
