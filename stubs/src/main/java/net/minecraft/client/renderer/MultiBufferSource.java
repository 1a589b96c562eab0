// Stand-in for Minecraft: net.minecraft.client.renderer.MultiBufferSource (vertex buffers by render type: shells that keep nothing).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    static BufferSource m_109898_(BufferBuilder builder) { return new BufferSource(builder); }

    class BufferSource implements MultiBufferSource {
        protected final BufferBuilder f_109904_;

        public BufferSource() { this(new BufferBuilder(256)); }
        protected BufferSource(BufferBuilder builder) { this.f_109904_ = builder; }

        public VertexConsumer m_6299_(RenderType type) { return f_109904_; }
        /**
         * Draws nothing here, unlike Minecraft, which uploads and draws the buffered vertices of
         * each render type.
         */
        public void m_109911_() {}
        public void m_109912_(RenderType type) {}
    }
}
