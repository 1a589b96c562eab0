/*
 * Builds a centred menu listing the moves in LokiStyle.MOVES, each button active only when the
 * local player has that move unlocked. Pressing one sends UpgradeNetwork.Choose with 1800 plus the
 * move's index to the server and closes the screen.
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

public final class LokiMovesScreen extends Screen {
	public LokiMovesScreen() {
		super(Component.m_237113_("Loki Techniques"));
	}

	@Override
	public void m_7856_() {
		// Width is at most 310, leaving at least 12 pixels per side, and is centred; top centres a
		// 207-pixel block but never goes above 12. On a 400x300 screen: width 310, x 45, top 46.
		int width = Math.min(310, this.f_96543_ - 24), x = (this.f_96543_ - width) / 2,
				top = Math.max(12, (this.f_96544_ - 207) / 2);
		Button title = Button.m_253074_(Component.m_237113_("Loki Techniques"), button -> {
		}).m_252987_(x, top, width, 20).m_253136_();
		// The title is a disabled button used as a heading.
		title.f_93623_ = false;
		m_142416_(title);
		LocalPlayer player = Minecraft.m_91087_().f_91074_;
		for (int i = 0; i < LokiStyle.MOVES.length; i++) {
			int id = i;
			LokiStyle.Move move = LokiStyle.MOVES[i];
			boolean unlocked = player != null && LokiStyle.unlocked(player, i);
			Button button = Button.m_253074_(Component.m_237113_(move.name()), ignored -> {
				UpgradeNetwork.CHANNEL.sendToServer(new UpgradeNetwork.Choose(1800 + id));
				Minecraft.m_91087_().m_91152_(null);
			}).m_252987_(x, top + 24 + i * 24, width, 20).m_253136_();
			button.f_93623_ = unlocked;
			m_142416_(button);
		}
		m_142416_(Button.m_253074_(Component.m_237113_("Done"),
				button -> Minecraft.m_91087_().m_91152_(null))
				.m_252987_(x, top + 173, width, 20).m_253136_());
	}

	@Override
	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		m_280273_(graphics);
		super.m_88315_(graphics, mouseX, mouseY, partialTick);
	}
}
