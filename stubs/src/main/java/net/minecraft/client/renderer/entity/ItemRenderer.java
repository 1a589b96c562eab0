// Stand-in for Minecraft: net.minecraft.client.renderer.entity.ItemRenderer (item drawing: a shell).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    private static final BakedModel MISSING = new BakedModel() {
        public java.util.List<net.minecraft.client.renderer.block.model.BakedQuad> m_213637_(net.minecraft.world.level.block.state.BlockState state, net.minecraft.core.Direction side, net.minecraft.util.RandomSource random) { return java.util.List.of(); }
        public net.minecraft.client.renderer.texture.TextureAtlasSprite m_6160_() { return null; }
    };

    /**
     * foil is ignored: no glint buffer is added, unlike Minecraft.
     */
    public static VertexConsumer m_115222_(MultiBufferSource buffers, RenderType type, boolean isItem, boolean foil) { return buffers.m_6299_(type); }

    /**
     * Every stack gets the same model, with no quads and a null particle sprite.
     */
    public BakedModel m_174264_(ItemStack stack, Level level, LivingEntity entity, int seed) { return MISSING; }
    public void m_269491_(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose, MultiBufferSource buffers, Level level, int light, int overlay, int seed) {}
}
