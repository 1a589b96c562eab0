// Stand-in for Minecraft: net.minecraft.client.renderer.RenderBuffers (the client's buffer sources: shells).
package net.minecraft.client.renderer;

public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    public MultiBufferSource.BufferSource m_110104_() { return bufferSource; }
    public MultiBufferSource.BufferSource m_110108_() { return bufferSource; }
}
