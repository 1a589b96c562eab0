/*
 * Intercepts the change-technique and start-technique key presses for players in the Loki style
 * and sends them to the server as Choose requests instead. It acts only on a fresh press (action
 * 1), while no screen is open, no possession is active and the player's race has no native
 * technique.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.races1960.RaceState;
import com.obtevan.demoniclegends.upgrade.LokiStyle;
import com.obtevan.demoniclegends.upgrade.UpgradeNetwork;

import net.mcreator.minepiece.init.MinepieceModKeyMappings;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class LokiSkillControls {
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void key(InputEvent.Key event) {
        var minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || minecraft.f_91080_ != null || !LokiStyle.active(player) || event.getAction() != 1
                || PossessionClient.active())
            return;
        if (RaceState.get(player).nativeTechnique() != 0)
            return;
        KeyMapping choose = MinepieceModKeyMappings.KEY_CHANGE_TECHNIQUE;
        KeyMapping start = MinepieceModKeyMappings.KEY_START_TECHNIQUE;
        int id;
        if (choose.m_90832_(event.getKey(), event.getScanCode())) {
            // shift held selects the alternate choice
            id = (event.getModifiers() & 1) != 0 ? 1901 : 1900;
        } else if (start.m_90832_(event.getKey(), event.getScanCode())) {
            id = 1902;
        } else {
            return;
        }
        // Releasing the key and draining its queued clicks at highest priority keeps handlers that
        // poll this mapping later from also acting on the same press.
        KeyMapping key = id == 1902 ? start : choose;
        key.m_7249_(false);
        while (key.m_90859_()) {
        }
        UpgradeNetwork.CHANNEL.sendToServer(new UpgradeNetwork.Choose(id));
    }
}
