// Stand-in for Minecraft: net.minecraft.client.resources.model.BakedModel (a baked model's quads and particle sprite; getQuads with ModelData is Forge's).
package net.minecraft.client.resources.model;

import java.util.List;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;

public interface BakedModel {
    List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random);
    TextureAtlasSprite m_6160_();
    default ItemTransforms m_7442_() { return ItemTransforms.f_111786_; }

    default List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random, ModelData data, RenderType renderType) { return m_213637_(state, side, random); }
    /** Forge's: applies the model's display transform for the context to the pose stack. */
    default BakedModel applyTransform(net.minecraft.world.item.ItemDisplayContext transformType, com.mojang.blaze3d.vertex.PoseStack poseStack, boolean applyLeftHandTransform) {
        m_7442_().m_269404_(transformType).m_111763_(applyLeftHandTransform, poseStack);
        return this;
    }
    /** Forge's: the models drawn for an item stack, in order. */
    default List<BakedModel> getRenderPasses(net.minecraft.world.item.ItemStack itemStack, boolean fabulous) { return List.of(this); }
}
