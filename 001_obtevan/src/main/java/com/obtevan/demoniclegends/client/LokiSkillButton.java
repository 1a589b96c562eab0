/*
 * Adds a "Loki" button to the technique selection screen and opens the Loki moves screen once the
 * server confirms the choice. Pressing the button sends a Choose(1701) request and arms the
 * awaitingSelection flag. The client tick handler then polls the player's PlayerSkill1 capability
 * value until it reads 1701 and no screen is open. The two static fields are the only state shared
 * between the button callback and the tick handler, and the tick handler does nothing until a
 * press has armed them.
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

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class LokiSkillButton {
    /**
     * Set only by a button press and cleared on success, timeout or a missing player, so at most
     * one wait is pending at a time.
     */
    private static boolean awaitingSelection;
    private static int waitingTicks;

    @SubscribeEvent
    public static void init(ScreenEvent.Init.Post event) {
        // The technique selection screen is matched by class name.
        if (!event.getScreen().getClass().getName().endsWith("SelectTechniqueScreen")
                || !(event.getScreen() instanceof AbstractContainerScreen<?> screen))
            return;
        event.addListener(Button.m_253074_(Component.m_237113_("Loki"), LokiSkillButton::onSkillButtonPressed)
                .m_252987_(screen.getGuiLeft() + 254, screen.getGuiTop() + 72, 77, 20).m_253136_());
    }

    @SubscribeEvent
    public static void selected(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !awaitingSelection)
            return;
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // Gives up after 200 ticks, about ten seconds at 20 ticks per second, so an unconfirmed
        // choice does not leave the poll running.
        if (player == null || ++waitingTicks > 200) {
            awaitingSelection = false;
            return;
        }
        if (player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
                .map(vars -> vars.PlayerSkill1 == 1701.0D).orElse(false) && minecraft.f_91080_ == null) {
            awaitingSelection = false;
            minecraft.m_91152_(new LokiMovesScreen());
        }
    }

    private static void onSkillButtonPressed(Button button) {
        if (Minecraft.m_91087_().f_91074_ == null)
            return;
        awaitingSelection = true;
        waitingTicks = 0;
        UpgradeNetwork.CHANNEL.sendToServer(new UpgradeNetwork.Choose(1701));
    }
}
