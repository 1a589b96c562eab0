// Stand-in for GeckoLib 4: software.bernie.geckolib.renderer.GeoEntityRenderer (an entity renderer driven by a GeoModel; drawing does nothing).
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> implements GeoRenderer<T> {
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();
    protected final GeoModel<T> model;
    protected T animatable;
    protected float scaleWidth = 1;
    protected float scaleHeight = 1;
    protected org.joml.Matrix4f entityRenderTranslations = new org.joml.Matrix4f();
    protected org.joml.Matrix4f modelRenderTranslations = new org.joml.Matrix4f();

    public GeoEntityRenderer(EntityRendererProvider.Context renderManager, GeoModel<T> model) {
        super(renderManager);
        this.model = model;
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new software.bernie.geckolib.event.GeoRenderEvent.Entity.CompileRenderLayers(this));
    }

    @Override public GeoModel<T> getGeoModel() { return model; }
    public T getAnimatable() { return animatable; }
    @Override public List<GeoRenderLayer<T>> getRenderLayers() { return renderLayers; }

    public GeoEntityRenderer<T> addRenderLayer(GeoRenderLayer<T> renderLayer) { renderLayers.add(renderLayer); return this; }
    public GeoEntityRenderer<T> withScale(float scale) { return withScale(scale, scale); }
    public GeoEntityRenderer<T> withScale(float scaleWidth, float scaleHeight) { this.scaleWidth = scaleWidth; this.scaleHeight = scaleHeight; return this; }

    @Override
    public ResourceLocation m_5478_(T animatable) { return getTextureLocation(animatable); }

    /** Remembers the entity being drawn; GeckoLib's Pre (cancelable) and Post render events around the drawing, which does nothing here. */
    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        this.animatable = entity;
        software.bernie.geckolib.cache.object.BakedGeoModel baked = model.getBakedModel(model.getModelResource(entity));
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new software.bernie.geckolib.event.GeoRenderEvent.Entity.Pre(this, poseStack, baked, bufferSource, partialTick, packedLight))) return;
        // In this stub, Post follows Pre directly. GeckoLib runs the model drawing, render layers
        // and animation step between them.
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new software.bernie.geckolib.event.GeoRenderEvent.Entity.Post(this, poseStack, baked, bufferSource, partialTick, packedLight));
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    /**
     * Empty in this stub; GeckoLib turns the pose here for the body yaw and the death animation.
     */
    protected void applyRotations(T animatable, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick) { }
    protected float getDeathMaxRotation(T animatable) { return 90f; }
}
