// Stand-in for Minecraft: net.minecraft.client.gui.components.EditBox (a one-line text field: its value, limit, responder, typed keys).
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) { super(x, y, width, height, message); }

    public String m_94155_() { return value; }
    public void m_94144_(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }
    public void m_94199_(int length) {
        maxLength = length;
        if (value.length() > length) m_94144_(value.substring(0, length));
    }
    public void m_94151_(Consumer<String> responder) { this.responder = responder; }
    public void m_257771_(Component hint) { this.hint = hint; }
    /**
     * Appends to the end of the text, where Minecraft's insertText inserts at the cursor and
     * replaces any selection.
     */
    public void m_94164_(String text) { m_94144_(value + text); }
    public boolean m_5534_(char c, int modifiers) {
        if (!m_142518_() || !m_93696_() || Character.isISOControl(c)) return false;
        m_94164_(String.valueOf(c));
        return true;
    }
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}
}
