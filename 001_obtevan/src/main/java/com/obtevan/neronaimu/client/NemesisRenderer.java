/*
 * Entity renderer for NemesisEntity that reads its opacity, facing yaw and blade scale each frame
 * and draws the nemesis_blade geometry with MorningStarHeldRenderer's loader and draw helper.
 */
package com.obtevan.neronaimu.client;

import com.obtevan.neronaimu.NemesisEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/** Draws the Nemesis blade hanging from the entity, turned to its facing and scaled to its size. */
public final class NemesisRenderer extends EntityRenderer<NemesisEntity> {
    private static final ResourceLocation TEX = new ResourceLocation("neronaimu", "textures/entity/nemesis_blade.png");
    /**
     * Loaded once when the renderer is built and reused for every frame and every blade.
     */
    private final ImuGeometry blade = MorningStarHeldRenderer.load("nemesis_blade");

    public NemesisRenderer(EntityRendererProvider.Context context) {
        super(context);
        // No shadow is drawn under the blade.
        this.f_114477_ = 0f;
    }

    @Override
    public ResourceLocation m_5478_(NemesisEntity entity) {
        return TEX;
    }

    @Override
    public void m_7392_(NemesisEntity e, float yaw, float partial, PoseStack p, MultiBufferSource buffers, int light) {
        // Nothing is drawn once the blade has faded out.
        if (e.opacity(partial) <= 0f) return;
        // The push and the matching pop keep this rotation and scale from reaching later renders
        // that share the PoseStack.
        p.m_85836_();
        // The turn about Y is 180 minus the facing, so a facing of 0 gives a 180 degree turn and a
        // facing of 90 gives 90.
        p.m_252781_(Axis.f_252436_.m_252977_(180 - e.facingYaw()));
        // The same factor goes on all three axes, so the blade keeps its proportions.
        p.m_85841_(e.bladeScale(), e.bladeScale(), e.bladeScale());
        MorningStarHeldRenderer.draw(blade, new Matrix4f(), p.m_85850_().m_252922_(),
                buffers.m_6299_(RenderType.m_110458_(TEX)), Float.POSITIVE_INFINITY);
        p.m_85849_();
    }
}
