// Stand-in for Mojang's Blaze3D (Minecraft's renderer): com.mojang.blaze3d.vertex.VertexBuffer (a GPU buffer: a shell that draws nothing).
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.ShaderInstance;
import org.joml.Matrix4f;

public class VertexBuffer implements AutoCloseable {
    public VertexBuffer(Usage usage) {}

    public void m_85921_() {}
    public static void m_85931_() {}
    public void m_231221_(BufferBuilder.RenderedBuffer buffer) {}
    public void m_166882_() {}
    public void m_253207_(Matrix4f modelView, Matrix4f projection, ShaderInstance shader) {}
    public void close() {}

    public enum Usage { STATIC, DYNAMIC }
}
