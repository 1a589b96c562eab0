/*
 * Renders the barrage fist entity through the cached geo renderer and bends the usual defaults. It
 * draws with the render type from RenderType.m_110458_ for the texture. It offsets the model to
 * the entity's visual position. It turns the model to the entity's flight direction and scales it
 * up. It sets f_114477_ to zero and never rejects the entity by frustum.
 */
package com.obtevan.demoniclegends.joyboy.client;

import com.obtevan.demoniclegends.client.performance.CachedGeoRenderer;
import com.obtevan.demoniclegends.joyboy.BarrageFistEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public final class BarrageFistRenderer extends CachedGeoRenderer<BarrageFistEntity> {
    public BarrageFistRenderer(EntityRendererProvider.Context context){
        super(context,new BarrageFistModel()); this.f_114477_=0F;
    }

    @Override
    public RenderType getRenderType(BarrageFistEntity instance, ResourceLocation texture,
                                    MultiBufferSource bufferSource, float partialTick){
        return RenderType.m_110458_(texture);
    }

    @Override
    public Vec3 m_7860_(BarrageFistEntity entity, float partialTick) {
        // The offset is the entity's visualPosition for this partial tick minus its m_20182_
        // value.
        return entity.visualPosition(partialTick).m_82546_(entity.m_20182_());
    }

    @Override
    protected void applyRotations(BarrageFistEntity entity, PoseStack stack,
                                  float ageInTicks, float rotationYaw, float partialTick){
        Vec3 direction=entity.flightDirection(partialTick);
        // Yaw is in degrees and pitch stays in radians, which is what Quaternionf.rotationX takes.
        // For direction (1,0,0), atan2(1,0) gives 90° and yaw gives -90. For (0,0,1), both yaw and
        // pitch are 0.
        float yaw=(float)-Math.toDegrees(Math.atan2(direction.f_82479_,direction.f_82481_));
        float pitch=(float)-Math.atan2(direction.f_82480_,Math.hypot(direction.f_82479_,direction.f_82481_));
        super.applyRotations(entity,stack,ageInTicks,yaw,partialTick);
        // Pitch was already negated, so this applies +atan2(y, horizontal length). Straight up,
        // (0,1,0), gives π/2.
        stack.m_252781_(new Quaternionf().rotationX(-pitch));
        float scale=2.6666667F;
        stack.m_85841_(scale,scale,scale);
    }

    @Override
    public boolean m_5523_(BarrageFistEntity entity, Frustum frustum,
                           double x, double y, double z){return true;}
}
