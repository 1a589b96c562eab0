// Stand-in for Mojang's Blaze3D (Minecraft's renderer): com.mojang.blaze3d.vertex.BufferBuilder (takes vertices and keeps none: no GPU here).
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    private boolean building;

    public BufferBuilder(int capacity) {}

    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) { building = true; }
    public boolean m_85732_() { return building; }
    public RenderedBuffer m_231175_() { building = false; return new RenderedBuffer(); }

    /**
     * Vertex data is dropped in this stub, while Minecraft's builder writes it into its buffer.
     */
    public VertexConsumer m_5483_(double x, double y, double z) { return this; }
    public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
    public VertexConsumer m_7421_(float u, float v) { return this; }
    public VertexConsumer m_7122_(int u, int v) { return this; }
    public VertexConsumer m_7120_(int u, int v) { return this; }
    public VertexConsumer m_5601_(float x, float y, float z) { return this; }
    public void m_5752_() {}
    public void m_7404_(int r, int g, int b, int a) {}
    public void m_141991_() {}

    public static class RenderedBuffer {
        public void m_231200_() {}
    }
}
