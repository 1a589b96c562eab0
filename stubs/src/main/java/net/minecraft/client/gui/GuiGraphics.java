// Stand-in for Minecraft: net.minecraft.client.gui.GuiGraphics (GUI drawing: a shell that draws nothing, with its pose stack).
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();

    public PoseStack m_280168_() { return pose; }
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {}
    public void m_280024_(int x1, int y1, int x2, int y2, int from, int to) {}
    /**
     * Like the two overloads below, returns x plus the width; Minecraft's shadowed text adds one
     * more.
     */
    public int m_280488_(Font font, String text, int x, int y, int color) { return x + font.m_92895_(text); }
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) { return x + font.m_92895_(text); }
    public int m_280430_(Font font, Component text, int x, int y, int color) { return x + font.m_92852_(text); }
    public void m_280137_(Font font, String text, int x, int y, int color) {}
    public void m_280653_(Font font, Component text, int x, int y, int color) {}
    public void m_280554_(Font font, Component text, int x, int y, int width, int color) {}
    public void m_280588_(int x1, int y1, int x2, int y2) {}
    /**
     * An unmatched call passes silently here; Minecraft throws on scissor stack underflow.
     */
    public void m_280618_() {}
    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {}
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight, int textureWidth, int textureHeight) {}
}
