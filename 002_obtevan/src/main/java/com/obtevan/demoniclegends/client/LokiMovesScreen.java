/*
 * Builds a centered column with a disabled title button, one button per Loki move, and a Done
 * button. A move button is active only if the local player has unlocked it. Clicking it sends a
 * choice of 1800 plus the move's index to the server and closes the screen.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.upgrade.LokiStyle;
import com.obtevan.demoniclegends.upgrade.UpgradeNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/** Lists the Loki techniques; ones the player has not unlocked are shown inactive. */
public final class LokiMovesScreen extends Screen {
    public LokiMovesScreen() { super(Component.m_237113_("Loki Techniques")); }

    @Override public void m_7856_() {
        // The width is the smaller of 310 and the screen width minus 24; a 200-wide screen gives
        // width 176 and left 12.
        int width = Math.min(310, this.f_96543_ - 24), left = (this.f_96543_ - width) / 2;
        int top = Math.max(12, (this.f_96544_ - 207) / 2);
        Button header = Button.m_253074_(Component.m_237113_("Loki Techniques"), button -> {}).m_252987_(left, top, width, 20).m_253136_();
        // The header is disabled, so it acts as a title that cannot be clicked.
        header.f_93623_ = false; m_142416_(header);
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        for (int index = 0; index < LokiStyle.MOVES.length; index++) {
            int slot = index; var move = LokiStyle.MOVES[index];
            // With no local player, every move stays locked.
            boolean unlocked = player != null && LokiStyle.unlocked(player, index);
            Button button = Button.m_253074_(Component.m_237113_(move.name()),
                    click -> { UpgradeNetwork.CHANNEL.sendToServer(new UpgradeNetwork.Choose(1800 + slot)); Minecraft.m_91087_().m_91152_(null); })
                    .m_252987_(left, top + 24 + index * 24, width, 20).m_253136_();
            button.f_93623_ = unlocked; m_142416_(button);
        }
        m_142416_(Button.m_253074_(Component.m_237113_("Done"), button -> Minecraft.m_91087_().m_91152_(null)).m_252987_(left, top + 173, width, 20).m_253136_());
    }

    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The background is drawn before the widgets so it sits beneath them.
        m_280273_(graphics); super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
}
