/*
 * Renders each nightmare entity through a SummonModel looked up by its kind, with ZAZA sharing a
 * merged model id. The pose is turned to the interpolated body yaw and scaled to the kind's
 * height. While dissolving, the model is sunk and faded, and while f_20919_ counts it is tipped
 * over. The current clip is then played either through the model's cached path or straight into a
 * single vertex consumer.
 */
package com.obtevan.demoniclegends.nightmares.client;

import com.obtevan.demoniclegends.nightmares.NightmareEntity;
import com.obtevan.demoniclegends.nightmares.NightmareKind;
import com.obtevan.demoniclegends.update19813.NightmareFight72;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class NightmareRenderer extends EntityRenderer<NightmareEntity> {
    private static final ResourceLocation ATLAS = new ResourceLocation
            ("demoniclegends", "nightmares/nightmare_atlas.png");

    public NightmareRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 12.0F;
    }

    @Override
    public ResourceLocation m_5478_(NightmareEntity entity) {
        // This must resolve the same id as m_7392_, so that the texture matches the model that is
        // drawn.
        String model = entity.kind() == NightmareKind.ZAZA ?
                "rain_god_zaza_merged" : entity.kind().model;
        return SummonModel.get(model).texture;
    }

    @Override
    public void m_7392_(NightmareEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, int packedLight) {
        String id = entity.kind() == NightmareKind.ZAZA ?
                "rain_god_zaza_merged" : entity.kind().model;
        SummonModel model = SummonModel.get(id);
        poseStack.m_85836_();
        float bodyYaw = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
        // Maps the model's own height onto the kind's height; for example, a kind height of 6 over
        // a model height of 2 gives a scale of 3.
        float scale = entity.kind().height / model.height;
        poseStack.m_85841_(scale, scale, scale);
        // Fades linearly over 40 dissolve ticks. At 20, integer math gives 255 - 5100/40 = 128,
        // and from 40 on the value stays at 0.
        int alpha = entity.dissolve() > 0 ?
                Math.max(0, 255 - entity.dissolve() * 255 / 40) : 255;
        // Also sinks the model by 1/50 of its height per dissolve tick.
        if (entity.dissolve() > 0)
            poseStack.m_85837_(0.0D, -entity.dissolve() * model.height / 50.0F, 0.0D);
        // Tilts 4 degrees per tick, capped at 90, so the model lies flat after 22.5 ticks.
        if (entity.f_20919_ > 0)
            poseStack.m_252781_(Axis.f_252403_.m_252977_(Math.min(90.0F, (entity.f_20919_ + partialTick) * 4.0F)));
        // Gives the seconds since the current clip started, using game time plus the partial tick.
        // The clamp makes a clipStart ahead of game time play from 0.
        float elapsed = Math.max(0.0F, entity.m_9236_().m_46467_() - entity.clipStart() + partialTick) / 20.0F;
        // The first render type is used only at full opacity for a non-translucent model; any
        // fade, or a translucent model, uses the second.
        VertexConsumer consumer = buffers.m_6299_(alpha >= 255 && !model.translucent
                ? RenderType.m_110458_(model.texture) : RenderType.m_110473_(model.texture));
        int overlay = OverlayTexture.m_118090_(0.0F, entity.f_20916_ > 0 || entity.f_20919_ > 0);
        // The cached path takes the buffer source itself, so the consumer chosen above only serves
        // the direct path. The last time argument is the entity's tick count in seconds.
        if (NightmareFight72.cached(entity.kind()))
            model.renderCached(poseStack, buffers, entity.clip(), elapsed, (entity.f_19797_ + partialTick) / 20.0F, packedLight, overlay, alpha);
        else
            model.render(poseStack, consumer, entity.clip(), elapsed,
                    (entity.f_19797_ + partialTick) / 20.0F, packedLight, overlay, alpha);
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
    }
}
