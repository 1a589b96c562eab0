/*
 * Draws four Haki cards in a two-by-two grid, each with a toggle button that sends its slot number
 * 1 to 4 through HakiClient82.request, plus a Back button to the parent screen. All displayed
 * values come from the shared HakiClient82.current state, which is null until the server answers.
 * The layout helpers feed both button placement and drawing, so each button stays on its card, and
 * update() relabels the buttons from the current state.
 */
package com.obtevan.demoniclegends.update19823.client;

import com.obtevan.demoniclegends.update19823.HakiNetwork82;
import com.obtevan.demoniclegends.update19823.HakiPolicy82;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class HakiScreen82 extends Screen {
    private final Screen parent;
    private final Button[] toggles = new Button[4];
    private int clock;

    public HakiScreen82(Screen parent) {
        super(Component.m_237113_("Haki"));
        this.parent = parent;
    }

    /**
     * Panel size is capped at 480 by 284 and otherwise leaves 12 pixels on each side; a 300-wide
     * screen gives a 276-wide panel, which left() then centres at x 12.
     */
    private int width() { return Math.min(480, this.f_96543_ - 24); }
    private int height() { return Math.min(284, this.f_96544_ - 24); }
    private int left() { return (this.f_96543_ - width()) / 2; }
    private int top() { return (this.f_96544_ - height()) / 2; }
    /**
     * Two cards per row and per column share the panel after margins: a 480 by 284 panel gives
     * cards 225 wide and 102 tall.
     */
    private int cardWidth() { return (width() - 30) / 2; }
    private int cardHeight() { return (height() - 80) / 2; }

    @Override
    protected void m_7856_() {
        for (int i = 0; i < toggles.length; i++) {
            int slot = i + 1;
            int x = left() + 10 + (i % 2) * (cardWidth() + 10);
            int y = top() + 43 + (i / 2) * (cardHeight() + 8);
            // The label is a placeholder until update() runs; each lambda captures its own slot,
            // and the button sits 23 pixels above the card bottom, inset 7 on each side.
            toggles[i] = m_142416_(Button.m_253074_(Component.m_237113_("..."),
                    b -> HakiClient82.request(slot)).m_252987_(x + 7, y + cardHeight() - 23, cardWidth() - 14, 18).m_253136_());
        }
        m_142416_(Button.m_253074_(Component.m_237113_("Back"), b -> m_7379_()).m_252987_(left() + width() - 70, top() + height() - 24, 60, 18).m_253136_());
        update();
    }

    public void update() {
        HakiNetwork82.State s = HakiClient82.current;
        for (int i = 0; i < toggles.length; i++) {
            if (toggles[i] == null) continue;
            int slot = i + 1;
            boolean active = s != null && s.active(slot);
            boolean unlocked = allowed(slot);
            toggles[i].m_93666_(Component.m_237113_(active ? "Turn off" : unlocked ? "Activate" : "Locked"));
            // An active ability stays clickable even when its requirement no longer holds, so it
            // can still be turned off.
            toggles[i].f_93623_ = active || unlocked;
        }
    }

    /**
     * Slots 1 and 2 only need a nonzero level; slot 3 and every other slot defer to HakiPolicy82
     * with the bounty; no state means locked.
     */
    private boolean allowed(int slot) {
        HakiNetwork82.State s = HakiClient82.current;
        if (s == null) return false;
        return switch (slot) {
            case 1 -> s.armament() > 0;
            case 2 -> s.king() > 0;
            case 3 -> HakiPolicy82.observation(s.bounty(), s.observation());
            default -> HakiPolicy82.infusion(s.bounty(), s.king());
        };
    }

    // Asks the server for a fresh state once per second.
    @Override
    public void m_86600_() {
        // The counter starts at zero, so the first refresh goes out on the 20th call, not when the
        // screen opens.
        if (++clock % 20 == 0) HakiClient82.request(5);
    }

    @Override
    public boolean m_7043_() { return false; }

    @Override
    public void m_7379_() { f_96541_.m_91152_(parent); }

    /**
     * Picks the largest suffix the value reaches: 2,345,000,000 gives 2.35B, 1,500,000 gives 1.5M
     * and 999,999 stays 999999; Locale.ROOT keeps the decimal point a period.
     */
    public static String amount(double value) {
        if (value >= 1_000_000_000D) return String.format(Locale.ROOT, "%.2fB", value / 1_000_000_000D);
        if (value >= 1_000_000D) return String.format(Locale.ROOT, "%.1fM", value / 1_000_000D);
        return String.format(Locale.ROOT, "%.0f", value);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        g.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xC9080D16);
        int l = left(), t = top(), w = width(), h = height();
        g.m_280509_(l, t, l + w, t + h, 0xFF101C2C);
        g.m_280509_(l, t, l + w, t + 2, 0xFFCBAA70);
        g.m_280488_(this.f_96547_, "NEW ERA / HAKI", l + 12, t + 10, 0xFFEAD3A7);

        HakiNetwork82.State s = HakiClient82.current;
        g.m_280488_(this.f_96547_, s == null ? "Waiting for server..." :
                "Bounty: " + amount(s.bounty()) + "  |  " + (s.extended() ? "50B cap" : "Native bounty cap"),
                l + 12, t + 25, 0xFFA8BBD1);

        String[] names = {"Armament", "Haoshoku", "Observation", "Haoshoku Infusion"};
        String[] rules = {"Hands + held weapons", "Supreme King Haki", "2B bounty / Observation 10", "1.5B bounty / King 8"};
        for (int i = 0; i < 4; i++) {
            int x = l + 10 + (i % 2) * (cardWidth() + 10);
            int y = t + 43 + (i / 2) * (cardHeight() + 8);
            int slot = i + 1;
            boolean active = s != null && s.active(slot);
            g.m_280509_(x, y, x + cardWidth(), y + cardHeight(), 0xFF1A2A40);
            g.m_280488_(this.f_96547_, names[i], x + 7, y + 5, 0xFFEDF1F7);
            // Infusion has no level of its own and shows the King level, like Haoshoku.
            int value = s == null ? 0 : i == 0 ? s.armament() : i == 2 ? s.observation() : s.king();
            String status = i == 2 ? "Level " + value + " / Range 32" :
                    "Level " + value + (active ? " / Active" : " / Inactive");
            g.m_280488_(this.f_96547_, status, x + 7, y + 17, active ? 0xFF83DFB0 : 0xFFA8BBD1);
            String rule = rules[i];
            // Shorter requirement text when the card is too narrow.
            if (f_96547_.m_92895_(rule) > cardWidth() - 14) rule = i == 2 ? "2B + Observation 10" :
                    i == 3 ? "1.5B + King 8" : rule;
            g.m_280488_(this.f_96547_, rule, x + 7, y + 28, allowed(slot) ? 0xFFBEA97F : 0xFFDF998D);
        }
        String message = s == null || s.message().isEmpty() ? "F9: Haki menu  /  B: Armament" : s.message();
        // Any message wider than the panel minus 90 pixels, which keeps it clear of the Back
        // button, is replaced by a fixed line rather than cut.
        if (this.f_96547_.m_92895_(message) > w - 90) message = "Requirements not met.";
        g.m_280488_(this.f_96547_, message, l + 10, t + h - 18, 0xFFAFC1D5);
        super.m_88315_(g, mouseX, mouseY, partial);
    }
}
