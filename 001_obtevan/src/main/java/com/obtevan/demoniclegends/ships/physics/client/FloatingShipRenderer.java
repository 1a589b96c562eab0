/*
 * Draws a floating ship entity from its cached mesh. m_5523_ accepts a ship only when it has a
 * hull, m_20275_ of the given position is below 256 squared, and the frustum accepts m_20191_.
 * m_7392_ skips ships without a hull and draws nothing until the shared shader is loaded.
 * Otherwise it fetches or creates the ship's mesh in FloatingShipClient.MESHES and builds it. Then
 * it applies three rotations blended between the previous and current pose and renders inside a
 * pushed pose.
 */
package com.obtevan.demoniclegends.ships.physics.client;

import com.obtevan.demoniclegends.ships.physics.FloatingShipEntity;
import com.obtevan.demoniclegends.ships.physics.RigidPose;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public final class FloatingShipRenderer extends EntityRenderer<FloatingShipEntity> {
    static final ResourceLocation ATLAS = new ResourceLocation("minecraft",
            "textures/atlas/blocks.png");

    public FloatingShipRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(FloatingShipEntity ship) {
        return ATLAS;
    }

    @Override
    public boolean m_5523_(FloatingShipEntity ship, Frustum frustum,
            double x, double y, double z) {
        // The distance is compared against 256 * 256, so the limit is 256 blocks without taking a
        // square root.
        return ship.hull != null && ship.m_20275_(x, y, z) < 256.0 * 256.0
                && frustum.m_113029_(ship.m_20191_());
    }

    @Override
    public void m_7392_(FloatingShipEntity ship, float yaw, float partial, PoseStack pose,
            MultiBufferSource buffers, int packedLight) {
        if (ship.hull == null || FloatingShipClient.shader == null)
            return;
        // A mesh is created the first time a ship is drawn and is reused on later frames until
        // FloatingShipClient closes it.
        ShipMesh mesh = FloatingShipClient.MESHES.computeIfAbsent(ship, ShipMesh::new);
        mesh.build();
        RigidPose current = ship.motion.pose;
        RigidPose previous = ship.motion.previous;
        // The early return comes before this push, so every push is matched by the pop after
        // rendering.
        pose.m_85836_();
        pose.m_252781_(Axis.f_252436_.m_252977_(
                (float) Math.toDegrees(previous.yaw + (current.yaw - previous.yaw) * partial)));
        pose.m_252781_(Axis.f_252529_.m_252977_(
                (float) Math.toDegrees(previous.pitch + (current.pitch - previous.pitch) * partial)));
        pose.m_252781_(Axis.f_252403_.m_252977_(
                (float) Math.toDegrees(previous.roll + (current.roll - previous.roll) * partial)));
        mesh.render(pose, buffers, packedLight, ship.removed(), ship.restored);
        pose.m_85849_();
    }
}
