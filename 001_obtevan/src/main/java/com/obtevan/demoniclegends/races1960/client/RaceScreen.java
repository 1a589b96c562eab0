/*
 * Presents a full-screen picker for a Race. Each race value becomes a Card button placed by
 * RaceLayout, and clicking a card stores that race in selected. The confirm button sends the
 * current choice, with the menu's nonce, to the server and then disables itself. Rendering draws
 * the backdrop, panel and text first, then lets the superclass draw the cards and confirm button
 * on top. The submitted flag persists across widget rebuilds, so the button stays disabled once a
 * choice has been sent.
 */
package com.obtevan.demoniclegends.races1960.client;

import com.obtevan.demoniclegends.races1960.Race;
import com.obtevan.demoniclegends.races1960.RaceNetwork;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class RaceScreen extends Screen {
	private final RaceNetwork.Menu menu;
	/**
	 * Starts as the race RaceClient.self() returns and is replaced by each card press; both the
	 * confirm label and the id that is sent read it.
	 */
	private Race selected;
	private Button confirm;
	private RaceLayout layout;
	private boolean submitted;

	public RaceScreen(RaceNetwork.Menu menu) {
		super(Component.m_237113_("Choose your race"));
		this.menu = menu;
		this.selected = RaceClient.self();
	}

	/**
	 * Widgets are rebuilt from the current width and height, so card positions always come from a
	 * fresh layout.
	 */
	@Override protected void m_7856_() {
		layout = RaceLayout.at(f_96543_, f_96544_);
		for (Race race : Race.values()) {
			m_142416_(new Card(layout.cardX(race.ordinal()), layout.cardY(race.ordinal()), layout.cardWidth(), layout.cardHeight(), race));
		}
		// The confirm button sits 170 px left of the panel's right edge and 27 px above its
		// bottom, at 158×20. Its press handler marks the choice as submitted and disables the
		// button before sending the packet.
		confirm = m_142416_(Button.m_253074_(Component.m_237113_("Choose " + selected.title), b -> {
			submitted = true;
			b.f_93623_ = false;
			RaceNetwork.CHANNEL.sendToServer(new RaceNetwork.Choose(selected.id, menu.nonce()));
		}).m_252987_(layout.x() + layout.width() - 170, layout.y() + layout.height() - 27, 158, 20).m_253136_());
		// Without this, a rebuild after a press would create a fresh, enabled button and allow a
		// second Choose packet.
		confirm.f_93623_ = !submitted;
	}

	public boolean submitted() { return submitted; }
	@Override public boolean m_7043_() { return false; }
	@Override public boolean m_6913_() { return menu.change(); }

	@Override public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
		g.m_280509_(0, 0, f_96543_, f_96544_, 0xD90A0E18);
		int x = layout.x(), y = layout.y(), w = layout.width(), h = layout.height();
		g.m_280509_(x, y, x + w, y + h, 0xFF111B29);
		g.m_280509_(x, y, x + w, y + 2, 0xFFC8A977);
		g.m_280488_(f_96547_, "NEW ERA  /  ORIGINS", x + 12, y + 9, 0xFFC8A977);
		g.m_280488_(f_96547_, menu.change() ? "Change your race" : "Choose your race", x + 12, y + 24, 0xFFF1EADC);
		// Details start below five card rows, each cardHeight plus a 5 px gap, after a 44 px
		// header; with cardHeight 30 that is y + 219.
		int detailY = y + 44 + 5 * (layout.cardHeight() + 5);
		// The description is drawn only when the panel is at least 300 px tall, wrapped to width w
		// - 24.
		if (h >= 300) g.m_280554_(f_96547_, Component.m_237113_(selected.description), x + 12, detailY, w - 24, 0xFFCAD3DF);
		g.m_280488_(f_96547_, "Technique kept", x + 12, y + h - 20, 0xFF8DA2B5);
		// The label is refreshed every frame because card presses change selected without
		// rebuilding the button.
		confirm.m_93666_(Component.m_237113_("Choose " + selected.title));
		super.m_88315_(g, mx, my, pt);
	}

	private final class Card extends Button {
		private final Race race;
		Card(int x, int y, int w, int h, Race race) {
			super(x, y, w, h, Component.m_237113_(race.title), b -> selected = race, Button.f_252438_);
			this.race = race;
		}

		@Override protected void m_87963_(GuiGraphics g, int mx, int my, float pt) {
			int x = m_252754_(), y = m_252907_(), w = m_5711_(), h = m_93694_();
			boolean active = selected == race;
			boolean hover = m_198029_();
			g.m_280509_(x, y, x + w, y + h, active ? 0xFF263747 : hover ? 0xFF223041 : 0xFF192535);
			g.m_280509_(x, y, x + 2, y + h, active ? race.color : 0xFF334556);
			// Cards at least 25 px tall show the icon and a left-aligned title; shorter cards show
			// only a centred title.
			if (h >= 25) {
				RaceIcons.draw(g, race, x + 19, y + h / 2, 1);
				g.m_280488_(f_96547_, race.title, x + 37, y + h / 2 - 4, active ? 0xFFFAF1DF : 0xFFC6D0DA);
			} else g.m_280137_(f_96547_, race.title, x + w / 2, y + h / 2 - 4, active ? 0xFFFAF1DF : 0xFFC6D0DA);
		}
	}
}
