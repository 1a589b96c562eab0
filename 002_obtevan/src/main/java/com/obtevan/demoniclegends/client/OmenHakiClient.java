/*
 * Turns omen-haki burst packets into point shapes and draws them after entities as fading red line
 * outlines. flash and render share the FLASHES queue. Both first call world(), which empties the
 * queue whenever the client level object changes, so bursts do not carry over to another level.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.elders.client.EffectGeometry;
import com.obtevan.demoniclegends.upgrade.HakiBurstNetwork;
import com.obtevan.demoniclegends.upgrade.HakiBurstShape;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayDeque;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Renders omen-haki bursts as glowing line batches. At most sixteen bursts are
 * kept, each fading out over eight game ticks.
 */
@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class OmenHakiClient {
	/**
	 * born is the level game time when the packet arrived, and radius is clamped to 1..24.
	 */
	private record Burst(Vec3 at, long born, Vec3[] points, float radius) {
	}

	private static final ArrayDeque<Burst> FLASHES = new ArrayDeque<>();
	/**
	 * Compared only by reference with the current level.
	 */
	private static Object world;

	@SubscribeEvent
	public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
		FLASHES.clear();
		world = null;
	}

	private static void world() {
		Object current = Minecraft.m_91087_().f_91073_;
		if (current != world) {
			FLASHES.clear();
			world = current;
		}
	}

	/**
	 * Drops packets with a non-finite position or radius, and evicts the oldest bursts first so at
	 * most sixteen remain.
	 */
	public static void flash(HakiBurstNetwork.Flash packet) {
		world();
		ClientLevel level = Minecraft.m_91087_().f_91073_;
		if (level == null)
			return;
		if (!Double.isFinite(packet.x()) || !Double.isFinite(packet.y())
				|| !Double.isFinite(packet.z()) || !Float.isFinite(packet.radius()))
			return;
		// render reads indices 0 to 35, so the shape must supply at least 36 points.
		double[][] profile = HakiBurstShape.points(packet.radius(), packet.seed());
		Vec3[] points = new Vec3[profile.length];
		for (int i = 0; i < profile.length; i++)
			points[i] = new Vec3(profile[i][0], profile[i][1], profile[i][2]);
		while (FLASHES.size() >= 16)
			FLASHES.removeFirst();
		FLASHES.addLast(new Burst(new Vec3(packet.x(), packet.y(), packet.z()), level.m_46467_(),
				points, Math.max(1F, Math.min(24F, packet.radius()))));
	}

	@SubscribeEvent
	public static void render(RenderLevelStageEvent event) {
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES)
			return;
		world();
		Minecraft minecraft = Minecraft.m_91087_();
		if (minecraft.f_91073_ == null)
			return;
		long now = minecraft.f_91073_.m_46467_();
		// Removes expired bursts, and bursts born after now, which occurs if game time moves
		// backwards.
		FLASHES.removeIf(burst -> now < burst.born || now - burst.born >= 8L);
		if (FLASHES.isEmpty())
			return;
		var stack = event.getPoseStack();
		Vec3 camera = event.getCamera().m_90583_();
		var buffers = minecraft.m_91269_().m_110104_();
		VertexConsumer consumer = EffectGeometry.glow(buffers);
		for (Burst burst : FLASHES) {
			// Squared-distance cutoff: 192 blocks for bursts wider than 6, otherwise 80.
			if (burst.at.m_82557_(camera) > (burst.radius > 6F ? 36864D : 6400D))
				continue;
			stack.m_85836_();
			Vec3 offset = burst.at.m_82546_(camera);
			stack.m_85837_(offset.f_82479_, offset.f_82480_, offset.f_82481_);
			Matrix4f pose = stack.m_85850_().m_252922_();
			float scale = burst.radius > 6F ? 2.4F : 1F;
			// Example: at 4.5 ticks old, 220 * (1 - 4.5 / 8) gives an alpha of 96.
			int alpha = (int) (220F * (1F - (now - burst.born + event.getPartialTick()) / 8F));
			// Each of the six rings gets five segments joining its six points in order; the last
			// point is not joined back to the first.
			for (int ring = 0; ring < 6; ring++)
				for (int i = 0; i < 5; i++) {
					int index = ring * 6 + i;
					// A wide dark line is drawn beneath a thin bright red one, which gives the
					// glow.
					EffectGeometry.line(consumer, pose, burst.points[index], burst.points[index + 1], .12 * scale,
							12, 0, 0, alpha);
					EffectGeometry.line(consumer, pose, burst.points[index], burst.points[index + 1],
							.047 * scale, 255, 18, 30, alpha);
				}
			stack.m_85849_();
		}
		// Ends the batch so the lines are drawn at this stage.
		buffers.m_109912_(RenderType.m_110473_(EffectGeometry.WHITE));
	}

	private OmenHakiClient() {
	}
}
