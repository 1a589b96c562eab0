// Stand-in for Minecraft: net.minecraft.client.renderer.block.BlockRenderDispatcher (block drawing: a shell).
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    private static final BakedModel MISSING = new BakedModel() {
        public java.util.List<net.minecraft.client.renderer.block.model.BakedQuad> m_213637_(BlockState state, net.minecraft.core.Direction side, net.minecraft.util.RandomSource random) { return java.util.List.of(); }
        public net.minecraft.client.renderer.texture.TextureAtlasSprite m_6160_() { return null; }
    };

    /**
     * Every state gets the same empty model here, unlike Minecraft, which returns the state's own
     * baked model.
     */
    public BakedModel m_110910_(BlockState state) { return MISSING; }
    public void m_110912_(BlockState state, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {}
}
