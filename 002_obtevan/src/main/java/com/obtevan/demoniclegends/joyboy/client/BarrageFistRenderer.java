/*
 * Renders the barrage fist through CachedGeoRenderer with BarrageFistModel. The fist is drawn at
 * its visual position, turned to face its flight direction, and never culled.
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
  public BarrageFistRenderer(EntityRendererProvider.Context context) {
    super(context, new BarrageFistModel());
    this.f_114477_ = 0.0f;
  }

  @Override
  public RenderType getRenderType(BarrageFistEntity entity, ResourceLocation texture,
      MultiBufferSource source, float partialTick) {
    return RenderType.m_110458_(texture);
  }

  @Override
  public Vec3 m_7860_(BarrageFistEntity entity, float partialTick) {
    // The render offset is computed from the entity's visualPosition at this partial tick and
    // m_20182_(), so the drawn fist follows visualPosition.
    return entity.visualPosition(partialTick).m_82546_(entity.m_20182_());
  }

  @Override
  protected void applyRotations(BarrageFistEntity entity, PoseStack poseStack, float bob, float rotY,
      float partialTick) {
    Vec3 direction = entity.flightDirection(partialTick);
    // Yaw is in degrees, from the negated atan2 of f_82479_ over f_82481_. With f_82479_ = 1 and
    // f_82481_ = 0, atan2 gives π/2 and the yaw is -90. This value replaces the rotY passed in.
    float yaw = (float) -java.lang.Math.toDegrees(java.lang.Math.atan2(
        direction.f_82479_, direction.f_82481_));
    // Pitch stays in radians because Quaternionf.rotationX takes radians. A direction with only
    // f_82480_ = 1 gives a hypot of 0, so the pitch is -π/2 and the model turns by π/2.
    float pitch = (float) -java.lang.Math.atan2(direction.f_82480_,
        java.lang.Math.hypot(direction.f_82479_, direction.f_82481_));
    super.applyRotations(entity, poseStack, bob, yaw, partialTick);
    poseStack.m_252781_(new org.joml.Quaternionf().rotationX(-pitch));
    poseStack.m_85841_(4, 4, 4);
  }

  @Override
  public boolean m_5523_(BarrageFistEntity entity, Frustum frustum, double screenX,
      double screenY, double screenZ) {
    return true;
  }
}
