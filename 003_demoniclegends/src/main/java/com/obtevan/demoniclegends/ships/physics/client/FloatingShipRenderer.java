/*
 * Draws a floating ship from its cached ShipMesh, rotated by a pose blended between the ship's
 * previous and current tick. Nothing is drawn until the ship has a hull and the client shader is
 * loaded.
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
	static final ResourceLocation ATLAS = new ResourceLocation("minecraft", "textures/atlas/blocks.png");
	public FloatingShipRenderer(EntityRendererProvider.Context context) { super(context); }
	@Override public ResourceLocation m_5478_(FloatingShipEntity entity) { return ATLAS; }
	/**
	 * Visible only with a hull, a value from m_20275_ under 65536, and the box from m_20191_
	 * passing the frustum test.
	 */
	@Override public boolean m_5523_(FloatingShipEntity ship, Frustum frustum, double x, double y, double z) { return ship.hull != null && ship.m_20275_(x, y, z) < 65536D && frustum.m_113029_(ship.m_20191_()); }
	@Override public void m_7392_(FloatingShipEntity ship, float rotation, float tick, PoseStack pose, MultiBufferSource vertexConsumer, int light) {
		if (ship.hull == null || FloatingShipClient.shader == null) return;
		// The first render of a ship creates its mesh; build is called on every frame after that.
		ShipMesh mesh = FloatingShipClient.MESHES.computeIfAbsent(ship, ShipMesh::new); mesh.build();
		RigidPose current = ship.motion.pose, previous = ship.motion.previous;
		// Linear blend by the partial tick: previous yaw 0.2 and current 0.4 at tick 0.5 give 0.3,
		// which is converted from radians to degrees below.
		double yaw = previous.yaw + (current.yaw - previous.yaw) * tick;
		double pitch = previous.pitch + (current.pitch - previous.pitch) * tick;
		double roll = previous.roll + (current.roll - previous.roll) * tick;
		pose.m_85836_();
		// Rotate by the interpolated yaw, pitch and roll about the Y, X and Z axes, in that order.
		pose.m_252781_(Axis.f_252436_.m_252977_((float) Math.toDegrees(yaw)));
		pose.m_252781_(Axis.f_252529_.m_252977_((float) Math.toDegrees(pitch)));
		pose.m_252781_(Axis.f_252403_.m_252977_((float) Math.toDegrees(roll)));
		mesh.render(pose, vertexConsumer, light, ship.removed(), ship.restored);
		pose.m_85849_();
	}
}
