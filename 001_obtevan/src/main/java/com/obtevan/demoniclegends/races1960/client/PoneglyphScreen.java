/*
 * Editor screen for one RaceNetwork.Editor document. m_7856_ lays out a centred panel with a text
 * box, Cancel and Save. Save disables itself and sends a Save packet with the document's pos,
 * token and revision and the current text. saved closes the screen on success or shows the
 * server's message and re-enables Save. m_88315_ paints the panel, character counter and status
 * before the widgets.
 */
package com.obtevan.demoniclegends.races1960.client;

import com.obtevan.demoniclegends.races1960.RaceNetwork;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Creator-only writing interface opened from a right-click. */
public final class PoneglyphScreen extends Screen {
    private final RaceNetwork.Editor document;
    private MultiLineEditBox text;
    private Button save;
    private int x, y, w, h;
    private String status = "Only you can change this inscription.";

    public PoneglyphScreen(RaceNetwork.Editor document) {
        super(Component.m_237113_("Road Poneglyph — Inscription"));
        this.document = document;
    }

    @Override protected void m_7856_() {
        // On the first call text is null, so the document text is used; later rebuilds keep what
        // the user has typed.
        String draft = text == null ? document.text() : text.m_239249_();
        // The panel is capped at 600 × 380 with a 12-pixel margin per side; a 500-wide window
        // gives w 476 and x 12.
        w = Math.min(f_96543_ - 24, 600);
        h = Math.min(f_96544_ - 24, 380);
        x = (f_96543_ - w) / 2;
        y = (f_96544_ - h) / 2;
        // The box starts 55 below the panel top and ends 46 above its bottom, leaving room for the
        // counter and buttons.
        text = m_142416_(new MultiLineEditBox(f_96547_, x + 12, y + 55, w - 24, h - 101,
            Component.m_237113_("Write an inscription..."), Component.m_237113_("Poneglyph inscription")));
        text.m_239313_(8192);
        text.m_240159_(draft);
        m_264313_(text);
        m_142416_(Button.m_253074_(Component.m_237113_("Cancel"), button -> m_7379_())
            .m_252987_(x + w - 184, y + h - 29, 80, 20).m_253136_());
        save = m_142416_(Button.m_253074_(Component.m_237113_("Save inscription"), button -> {
            // Clearing f_93623_ blocks repeat sends until saved sets it back after a failure.
            button.f_93623_ = false;
            status = "Saving inscription...";
            RaceNetwork.CHANNEL.sendToServer(new RaceNetwork.Save(document.pos(), document.token(), document.revision(), text.m_239249_()));
        }).m_252987_(x + w - 98, y + h - 29, 86, 20).m_253136_());
    }

    public void saved(RaceNetwork.Saved result) {
        if (result.ok()) { m_7379_(); }
        else { status = result.message(); save.f_93623_ = true; }
    }

    @Override public boolean m_7043_() { return false; }

    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Fills the whole screen, then the panel, then a 2-pixel strip along the panel top.
        graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xD90A0E18);
        graphics.m_280509_(x, y, x + w, y + h, 0xFF1C1521);
        graphics.m_280509_(x, y, x + w, y + 2, 0xFFBB4B65);
        graphics.m_280488_(f_96547_, "ROAD PONEGLYPH", x + 12, y + 11, 0xFFEFA7B6);
        graphics.m_280554_(f_96547_, Component.m_237113_("Three Eye Tribe readers will see your words in bold white chat."), x + 12, y + 29, w - 24, 0xFFCFC4CE);
        graphics.m_280488_(f_96547_, text.m_239249_().length() + " / 8192", x + 12, y + h - 40, 0xFFA998A6);
        // The width of w - 210 keeps the status text left of the Cancel button at w - 184.
        graphics.m_280554_(f_96547_, Component.m_237113_(status), x + 12, y + h - 26, w - 210, 0xFFCFC4CE);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
}
