/*
 * Adds a Loki button to a container screen whose class name ends in SelectTechniqueScreen; a click
 * sends choice 1701 and starts a wait. On each client tick it checks whether the player's
 * PlayerSkill1 capability value equals 1701 and no screen is open, then opens LokiMovesScreen. The
 * two static fields carry that wait between the click and the ticks.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.upgrade.UpgradeNetwork;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Adds a "Loki" shortcut inside Minepiece technique selection without changing Minepiece's skill screen. */
@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class LokiSkillButton {
    /**
     * Set on click and cleared on success, timeout, or a missing player.
     */
    private static boolean awaitingSelection;
    private static int waitingTicks;

    @SubscribeEvent public static void init(ScreenEvent.Init.Post event) {
        // The technique selection screen is matched by class name.
        if (!event.getScreen().getClass().getName().endsWith("SelectTechniqueScreen")) return;
        // A container screen is required because the button is positioned from its gui left and
        // top.
        if (!(event.getScreen() instanceof AbstractContainerScreen<?> screen)) return;
        // The button sits 254 right and 72 below the container's origin, and is 77 by 20.
        event.addListener(Button.m_253074_(Component.m_237113_("Loki"), button -> {
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            if (player == null) return;
            awaitingSelection = true; waitingTicks = 0;
            UpgradeNetwork.CHANNEL.sendToServer(new UpgradeNetwork.Choose(1701));
        }).m_252987_(screen.getGuiLeft() + 254, screen.getGuiTop() + 72, 77, 20).m_253136_());
    }

    @SubscribeEvent public static void selected(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !awaitingSelection) return;
        var minecraft = Minecraft.m_91087_(); LocalPlayer player = minecraft.f_91074_;
        // The counter is incremented before the comparison, so the wait gives up on the 201st
        // end-of-tick.
        if (player == null || ++waitingTicks > 200) { awaitingSelection = false; return; }
        boolean lokiSelected = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
                .map(values -> values.PlayerSkill1 == 1701.0).orElse(false);
        // The moves screen opens only once f_91080_ is null, so an open screen postpones it until
        // it closes or the wait times out.
        if (lokiSelected && minecraft.f_91080_ == null) {
            awaitingSelection = false;
            minecraft.m_91152_(new LokiMovesScreen());
        }
    }
}
