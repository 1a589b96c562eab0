// Stand-in for Minecraft: net.minecraft.client.gui.components.MultiLineEditBox (a multi-line text field: its value and character limit).
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class MultiLineEditBox extends AbstractWidget {
    private String value = "";
    private int limit = Integer.MAX_VALUE;
    private Consumer<String> listener = text -> {};

    public MultiLineEditBox(Font font, int x, int y, int width, int height, Component placeholder, Component message) { super(x, y, width, height, message); }

    public String m_239249_() { return value; }
    public void m_240159_(String text) { value = text.length() > limit ? text.substring(0, limit) : text; listener.accept(value); }
    public void m_239313_(int limit) { this.limit = limit; }
    public void m_239273_(Consumer<String> listener) { this.listener = listener; }
    public boolean m_5534_(char c, int modifiers) {
        if (!m_142518_() || !m_93696_() || Character.isISOControl(c) || value.length() >= limit) return false;
        // Appends at the end of the text, while Minecraft inserts the character at the cursor.
        m_240159_(value + c);
        return true;
    }
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}
}
