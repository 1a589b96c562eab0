/*
 * Draws a gloss texture over two parts of a coated player's model, as an extra render layer
 * attached to every player skin renderer. For each cube in a part, corners builds a slightly
 * inflated box whose bottom edge is raised as coating progress falls, uv maps each face into one
 * sixth of the texture, and living writes the six faces as quads. living accepts any LivingEntity
 * and ModelPart, not only players.
 */
package com.obtevan.demoniclegends.update19823.client;

import com.obtevan.demoniclegends.update19823.Haki82;
import com.obtevan.demoniclegends.update19827.client.Coating86;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class HakiArms82 extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("demoniclegends", "textures/effects/armament_gloss19827.png");

    public HakiArms82(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @SubscribeEvent
    public static void layers(EntityRenderersEvent.AddLayers event) {
        // One layer per skin renderer; renderers that are not a PlayerRenderer are skipped.
        for (String skin : event.getSkins()) {
            if ((Object) event.getSkin(skin) instanceof PlayerRenderer renderer) {
                renderer.m_115326_(new HakiArms82(renderer));
            }
        }
    }

    // Cube corners inflated by 0.28 pixels; the lower edge rises towards the top as progress falls.
    public static float[][] corners(float minX, float minY, float minZ, float maxX, float maxY, float maxZ, float progress) {
        float inflate = 0.28F;
        float minXpx = (minX - inflate) / 16.0F;
        float maxXpx = (maxX + inflate) / 16.0F;
        float minZpx = (minZ - inflate) / 16.0F;
        float maxZpx = (maxZ + inflate) / 16.0F;
        float maxYpx = (maxY + inflate) / 16.0F;
        float minYpx = (minY - inflate) / 16.0F;
        // Example: minY 0, maxY 12, progress 0.5 give top 12.28/16 = 0.7675, bottom -0.0175, and
        // visible bottom 0.7675 - 0.785 * 0.5 = 0.375; progress is clamped to 0..1, so 0 collapses
        // the box onto its top.
        float visibleMin = maxYpx - (maxYpx - minYpx) * Math.max(0.0F, Math.min(1.0F, progress));
        // Corners 0-3 are on the min-Z side and 4-7 on the max-Z side; in each group the first two
        // are at the visible bottom and the last two at the top, the order FACES relies on.
        return new float[][] {
                {minXpx, visibleMin, minZpx}, {maxXpx, visibleMin, minZpx}, {maxXpx, maxYpx, minZpx}, {minXpx, maxYpx, minZpx},
                {minXpx, visibleMin, maxZpx}, {maxXpx, visibleMin, maxZpx}, {maxXpx, maxYpx, maxZpx}, {minXpx, maxYpx, maxZpx}
        };
    }

    /**
     * The texture is split into six equal columns, one per face index; u is the corner's fraction
     * along X, or along Z for faces 2 and 3, moved into that face's column, so face 3 at the max-Z
     * edge gives (3 + 1) / 6 = 0.667.
     */
    public static float[] uv(int direction, float[][] corners, float[] corner, float fullMinY, float fullMaxY) {
        int axis = direction >= 2 && direction <= 3 ? 2 : 0;
        float u = (corner[axis] - corners[0][axis]) / (corners[axis == 0 ? 1 : 4][axis] - corners[0][axis]);
        // Side faces take v from the full, unclipped inflated height, so the texture does not
        // stretch as progress changes: the top maps to 1 and the cut bottom to 1 - progress. Top
        // and bottom faces take v from the Z fraction.
        float v = direction < 4 ? (corner[1] * 16.0F - (fullMinY - 0.28F)) / (fullMaxY - fullMinY + 0.56F)
                : (corner[2] - corners[0][2]) / (corners[4][2] - corners[0][2]);
        return new float[] {(direction + u) / 6.0F, v};
    }

    /**
     * Four corner indices per face, in the same order as NORMAL: -Z, +Z, -X, +X, -Y, +Y.
     */
    private static final int[][] FACES = {
            {0, 3, 2, 1}, {5, 6, 7, 4}, {4, 7, 3, 0}, {1, 2, 6, 5}, {4, 0, 1, 5}, {3, 7, 6, 2}
    };

    private static final float[][] NORMAL = {
            {0, 0, -1}, {0, 0, 1}, {-1, 0, 0}, {1, 0, 0}, {0, -1, 0}, {0, 1, 0}
    };

    public static void part(AbstractClientPlayer player, ModelPart part, PoseStack stack, MultiBufferSource buffers, int light) {
        living(player, part, stack, buffers, light);
    }

    public static void living(LivingEntity entity, ModelPart part, PoseStack stack, MultiBufferSource buffers, int light) {
        // Nothing is drawn unless the entity is coated, m_20145_ is false and the part's f_104207_
        // flag is set; progress of zero or less also draws nothing.
        if (!Haki82.coated(entity) || entity.m_20145_() || !part.f_104207_) return;
        float progress = Coating86.progress(entity);
        if (progress <= 0.0F) return;
        VertexConsumer buffer = buffers.m_6299_(RenderType.m_110458_(TEXTURE));
        // The callback gets a pose and a cube; corners are transformed by that pose's matrices.
        part.m_171309_(stack, (pose, path, index, cube) -> {
            float[][] corners = corners(cube.f_104335_, cube.f_104336_, cube.f_104337_, cube.f_104338_, cube.f_104339_,
                    cube.f_104340_, progress);
            for (int face = 0; face < 6; face++) {
                for (int index2 = 0; index2 < 4; index2++) {
                    float[] corner = corners[FACES[face][index2]];
                    float[] normal = NORMAL[face];
                    float[] uv = uv(face, corners, corner, cube.f_104336_, cube.f_104339_);
                    // Each vertex is white at full alpha so the texture shows its own colors, with
                    // a fixed overlay and the light passed in.
                    buffer.m_252986_(pose.m_252922_(), corner[0], corner[1], corner[2])
                            .m_6122_(255, 255, 255, 255).m_7421_(uv[0], uv[1]).m_86008_(OverlayTexture.f_118083_)
                            .m_85969_(light).m_252939_(pose.m_252943_(), normal[0], normal[1], normal[2]).m_5752_();
                }
            }
        });
    }

    @Override
    public void m_6494_(PoseStack stack, MultiBufferSource buffers, int light, AbstractClientPlayer player,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
            float netHeadYaw, float headPitch) {
        PlayerModel<AbstractClientPlayer> model = m_117386_();
        // Only the model's f_102811_ and f_102812_ parts get the layer.
        part(player, model.f_102811_, stack, buffers, light);
        part(player, model.f_102812_, stack, buffers, light);
    }
}
