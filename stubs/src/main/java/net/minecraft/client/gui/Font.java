// Stand-in for Minecraft: net.minecraft.client.gui.Font (text measuring with a fixed 6 px advance per character; draws nothing).
package net.minecraft.client.gui;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import org.joml.Matrix4f;

public class Font {
    private static final int ADVANCE = 6;
    public final int f_92710_ = 9;

    public int m_92895_(String text) { return text == null ? 0 : text.length() * ADVANCE; }
    public int m_92852_(Component text) { return m_92895_(text.getString()); }
    public String m_92834_(String text, int width) { return text.length() * ADVANCE <= width ? text : text.substring(0, Math.max(0, width / ADVANCE)); }
    /**
     * Draws nothing and ignores the shadow; Minecraft adds one to the returned x when a shadow is
     * drawn.
     */
    public int m_272077_(Component text, float x, float y, int color, boolean shadow, Matrix4f pose, MultiBufferSource buffers, DisplayMode mode, int background, int light) { return (int) x + m_92852_(text); }

    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }
}
