/*
 * Adds a Crew Alliances button to the pirate settings screen and provides the client-side alliance
 * screen that it opens. The server's latest AllianceNetwork19527.State is held in a static field
 * set by state(), and the screen reads it on every rebuild and every frame. A new state rebuilds
 * an open screen at once. Each button only sends an AllianceNetwork19527.Action over CHANNEL, with
 * a numeric code and an optional crew name, so changes show only once a new state arrives. The
 * selected crew and the page number live in the screen instance and survive rebuilds.
 */
package com.obtevan.demoniclegends.update19527.client;

import com.obtevan.demoniclegends.update19527.AllianceNetwork19527;

import java.util.List;
import java.util.Locale;

import net.mcreator.minepiece.client.gui.GUIPiratesSetting2Screen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class AllianceGui19527 {
    /**
     * Starts empty so the screen can draw before any state has been received.
     */
    private static AllianceNetwork19527.State data = new AllianceNetwork19527.State("", List.of(), "", "");

    public static void state(AllianceNetwork19527.State state) {
        data = state;
        // Only an open AllianceScreen is rebuilt; otherwise the data waits until the screen is
        // next opened.
        if (Minecraft.m_91087_().f_91080_ instanceof AllianceScreen screen) {
            screen.refresh();
        }
    }

    @SubscribeEvent
    public static void init(ScreenEvent.Init.Post event) {
        Screen screen = event.getScreen();
        if (!(screen instanceof GUIPiratesSetting2Screen)) { return; }
        // The default spot is the top-right corner, kept at least 4 px from the left edge on
        // narrow screens. If a button whose label contains convene (in any case) exists, the new
        // button goes 22 px below it instead, lined up with its x.
        int x = Math.max(4, screen.f_96543_ - 116);
        int y = 6;
        for (GuiEventListener child : event.getListenersList()) {
            if (child instanceof Button button && button.m_6035_().getString().toLowerCase(Locale.ROOT)
                    .contains("convene")) {
                x = button.m_252754_();
                y = button.m_252907_() + 22;
                break;
            }
        }
        // Opening the screen also sends action 0 with an empty argument.
        event.addListener(Button.m_253074_(Component.m_237113_("Crew Alliances"), b -> {
            Minecraft.m_91087_().m_91152_(new AllianceScreen(screen));
            AllianceNetwork19527.CHANNEL.sendToServer(new AllianceNetwork19527.Action(0, ""));
        }).m_252987_(x, y, 110, 20).m_253136_());
    }

    public static final class AllianceScreen extends Screen {
        private final Screen parent;
        private String selected = "";
        private int page;
        private Button ally;

        AllianceScreen(Screen parent) {
            super(Component.m_237113_("Crew Alliances"));
            this.parent = parent;
        }

        @Override
        protected void m_7856_() {
            refresh();
        }

        /**
         * Clears all widgets and builds them again from data, selected and page, so it can be
         * called whenever the state or the choice changes. The page is clamped to the last page,
         * which matters when the crew list shrinks. With 9 crews maxPage is 8/4 = 2, and with none
         * it is 0, because (-1)/4 truncates to 0 in Java.
         */
        public void refresh() {
            m_169413_();
            int left = f_96543_ / 2 - 150;
            // The list starts lower when the invitation row at y 78 has to fit above it.
            int top = data.incoming().isEmpty() ? 80 : 112;
            int maxPage = Math.max(0, (data.crews().size() - 1) / 4);
            page = Math.min(page, maxPage);
            if (!data.incoming().isEmpty()) {
                m_142416_(Button.m_253074_(Component.m_237113_("Accept: " + data.incoming()), 
                    b -> AllianceNetwork19527.CHANNEL.sendToServer(new AllianceNetwork19527.Action(3, ""))).m_252987_(left, 78, 215, 20).m_253136_());
                m_142416_(Button.m_253074_(Component.m_237113_("Decline"), 
                    b -> AllianceNetwork19527.CHANNEL.sendToServer(new AllianceNetwork19527.Action(4, ""))).m_252987_(left + 220, 78, 80, 20).m_253136_());
            }
            // Shows four crews per page, 23 px apart.
            for (int i = 0; i < 4; i++) {
                int index = page * 4 + i;
                if (index >= data.crews().size()) { break; }
                String name = data.crews().get(index);
                m_142416_(Button.m_253074_(Component.m_237113_((name.equals(selected) ? "> " : "") + name), b -> {
                    selected = name; // refresh() recreates this button; never touch it after invoking refresh().
                    refresh();
                }).m_252987_(left, top + i * 23, 300, 20).m_253136_());
            }
            // Puts the control row below the four crew slots, but at least 28 px above the bottom
            // edge. With top 80 it would sit at 176, and on a 180-high screen it moves up to 152.
            int lower = Math.min(this.f_96544_ - 28, top + 96);
            m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> {
                page = Math.max(0, page - 1);
                refresh();
            }).m_252987_(left, lower, 24, 20).m_253136_());
            m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> {
                page = Math.min(maxPage, page + 1);
                refresh();
            }).m_252987_(left + 28, lower, 24, 20).m_253136_());
            ally = m_142416_(Button.m_253074_(Component.m_237113_("Invite"), b -> AllianceNetwork19527.CHANNEL.sendToServer(new AllianceNetwork19527.Action(1, selected))).m_252987_(left + 62, lower, 66, 20).m_253136_());
            // Invite is enabled only when there is no current partner, no pending outgoing invite
            // and a crew is selected; it sends action 1 with that crew's name.
            ally.f_93623_ = data.partner().isEmpty() && data.outgoing().isEmpty() && !selected.isEmpty();
            // Action 2 carries no argument, and the button is enabled only while a partner exists.
            m_142416_(Button.m_253074_(Component.m_237113_("Enemy / Denounce"), b -> AllianceNetwork19527.CHANNEL.sendToServer(new AllianceNetwork19527.Action(2, "")))
                    .m_252987_(left + 132, lower, 108, 20).m_253136_()).f_93623_ = !data.partner().isEmpty();
            m_142416_(Button.m_253074_(Component.m_237113_("Back"), b -> m_7379_()).m_252987_(left + 244, lower, 56, 20).m_253136_());
        }

        /**
         * Closing returns to the settings screen rather than to the game.
         */
        @Override
        public void m_7379_() {
            Minecraft.m_91087_().m_91152_(parent);
        }

        /**
         * Returning false keeps a singleplayer world running while this screen is open.
         */
        @Override
        public boolean m_7043_() {
            return false;
        }

        /**
         * Draws the background first and the widgets last, so buttons sit on top of the three
         * centred text lines: the title, the current partner, and either the pending invite or the
         * one-ally hint.
         */
        @Override
        public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            m_280273_(graphics);
            graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 18, 16770755);
            graphics.m_280653_(this.f_96547_, Component.m_237113_(data.partner().isEmpty() ? "Current ally: None" : "Current ally: " + data.partner()), this.f_96543_ / 2, 39, 16777215);
            graphics.m_280653_(this.f_96547_, Component.m_237113_(data.outgoing().isEmpty() ? "One ally maximum. Send an invitation to another crew." : "Invitation pending: " + data.outgoing()), this.f_96543_ / 2, 55, 0xBCBCBC);
            super.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
    }
}
