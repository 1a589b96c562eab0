// Stand-in for Minecraft: net.minecraft.network.chat.Style (an immutable text style).
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;
import net.minecraft.ChatFormatting;

/**
 * No equals here, so styles match only when identical; Minecraft compares every field.
 */
public class Style {
    public static final Style f_131099_ = new Style(null, EnumSet.noneOf(ChatFormatting.class), null);
    private final ChatFormatting color; private final Set<ChatFormatting> formats; private final ClickEvent click;
    private Style(ChatFormatting color, Set<ChatFormatting> formats, ClickEvent click) { this.color = color; this.formats = formats; this.click = click; }
    public ChatFormatting color() { return color; }
    public ClickEvent m_131182_() { return click; }
    public boolean m_131154_() { return formats.contains(ChatFormatting.BOLD); }
    public Style m_131140_(ChatFormatting f) {
        if (f == ChatFormatting.RESET) return f_131099_;
        if (f.m_126661_()) return new Style(f, formats, click);
        Set<ChatFormatting> s = EnumSet.noneOf(ChatFormatting.class); s.addAll(formats); s.add(f); return new Style(color, s, click);
    }
    public Style m_131152_(ChatFormatting... fs) { Style s = this; for (ChatFormatting f : fs) s = s.m_131140_(f); return s; }
    /**
     * False or null changes nothing; Minecraft stores the value, so false overrides a bold parent.
     */
    public Style m_131136_(Boolean bold) { return Boolean.TRUE.equals(bold) ? m_131140_(ChatFormatting.BOLD) : this; }
    public Style m_131142_(ClickEvent e) { return new Style(color, formats, e); }
    public Style m_131146_(Style parent) {
        Set<ChatFormatting> s = EnumSet.noneOf(ChatFormatting.class); s.addAll(parent.formats); s.addAll(formats);
        return new Style(color != null ? color : parent.color, s, click != null ? click : parent.click);
    }
}
