// Stand-in for Minecraft: net.minecraft.client.renderer.entity.LivingEntityRenderer (a living entity's model and layers; render posts Forge's RenderLivingEvent, poses the model and runs the layers, drawing nothing itself).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> implements RenderLayerParent<T, M> {
    protected M f_115290_;
    protected final List<RenderLayer<T, M>> f_115291_ = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.f_115290_ = model;
        this.f_114477_ = shadowRadius;
    }

    public final boolean m_115326_(RenderLayer<T, M> layer) { return f_115291_.add(layer); }
    public M m_7200_() { return f_115290_; }

    /**
     * Always draws opaque with the model's own render type; Minecraft also hides or fades
     * invisible entities, skips layers for spectators and adjusts the pose for sleeping, riding
     * and baby entities.
     */
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        if (MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre<T, M>(entity, this, partialTick, pose, buffers, light))) return;
        pose.m_85836_();
        float body = lerp(partialTick, entity.f_20884_, entity.f_20883_), head = lerp(partialTick, entity.f_20886_, entity.f_20885_);
        float age = entity.f_19797_ + partialTick, pitch = entity.f_19860_ + (entity.m_146909_() - entity.f_19860_) * partialTick;
        float swing = entity.f_267362_.m_267590_(partialTick), swingAmount = Math.min(1.0F, entity.f_267362_.m_267711_(partialTick));
        m_7523_(entity, pose, age, body, partialTick);
        pose.m_85841_(-1.0F, -1.0F, 1.0F);
        m_7546_(entity, pose, partialTick);
        pose.m_252880_(0.0F, -1.501F, 0.0F);
        f_115290_.m_6839_(entity, swing, swingAmount, partialTick);
        f_115290_.m_6973_(entity, swing, swingAmount, age, head - body, pitch);
        f_115290_.m_7695_(pose, buffers.m_6299_(f_115290_.m_103119_(m_5478_(entity))), light, m_115338_(entity, 0F), 1F, 1F, 1F, 1F);
        for (RenderLayer<T, M> layer : f_115291_) layer.m_6494_(pose, buffers, light, entity, swing, swingAmount, partialTick, age, head - body, pitch);
        pose.m_85849_();
        super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
        MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Post<T, M>(entity, this, partialTick, pose, buffers, light));
    }

    private static float lerp(float partial, float from, float to) {
        float delta = ((to - from) % 360.0F + 540.0F) % 360.0F - 180.0F;
        return from + partial * delta;
    }

    /**
     * Only the body yaw turns the pose here; Minecraft also adds the death tilt, the spin-attack
     * spin and the upside-down flip.
     */
    protected void m_7523_(T entity, PoseStack pose, float ageInTicks, float yaw, float partialTick) { pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw)); }
    protected void m_7546_(T entity, PoseStack pose, float partialTick) {}

    public static int m_115338_(LivingEntity entity, float whiteOverlay) {
        return OverlayTexture.m_118093_(OverlayTexture.m_118088_(whiteOverlay), OverlayTexture.m_118096_(entity.f_20916_ > 0 || entity.f_20919_ > 0));
    }
}
