/*
 * Draws effect geometry around living entities of the imported entity class that have a nonzero
 * ReferenceGearState.move, during the AFTER_ENTITIES stage. Each qualifying entity within 96
 * blocks of the camera gets a pose at its interpolated position, turned about Y, and
 * ReferenceGearScene.emit writes its vertices into one shared buffer. That buffer is flushed once
 * after the loop, and at most six entities are drawn per call.
 */
package com.obtevan.demoniclegends.galaxy.client;

import com.obtevan.demoniclegends.gear5.ReferenceGearScene;
import com.obtevan.demoniclegends.gear5.ReferenceGearState;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)

public final class ReferenceGearFx {

	/**
	 * Uses the same texture and builder as the sky's disk.
	 */
	private static final net.minecraft.client.renderer.RenderType TYPE = GalaxyRenderType
			.smooth(new ResourceLocation("demoniclegends", "textures/galaxy/solid.png"));

	@SubscribeEvent
	public static void render(RenderLevelStageEvent event) {
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES)
			return;

		Minecraft minecraft = Minecraft.m_91087_();
		if (minecraft.f_91073_ == null)
			return;

		Vec3 camera = event.getCamera().m_90583_();
		int visible = 0;
		PoseStack pose = event.getPoseStack();
		MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
		for (Entity entity : minecraft.f_91073_.m_104735_()) {
			if (!(entity instanceof LuffyWanoCountryEntity gear) || !gear.m_6084_())
				continue;

			int move = ReferenceGearState.move(gear);
			// Distance is compared squared, so 9216 is the 96-block limit.
			if (move == 0 || gear.m_20182_().m_82557_(camera) > 96.0D * 96.0D)
				continue;

			// The post-increment lets counts 0 to 5 through and breaks on the seventh entity. The
			// break comes before any push, so the pose stack stays balanced.
			if (visible++ >= 6)
				break;

			Vec3 local = gear.m_20318_(event.getPartialTick()).m_82546_(camera);
			pose.m_85836_();
			pose.m_85837_(local.f_82479_, local.f_82480_, local.f_82481_);
			// With f_20883_ at 90 the turn is 90 degrees.
			pose.m_252781_(new Quaternionf().rotationY((float) Math.toRadians(180.0F - gear.f_20883_)));

			Matrix4f matrix = pose.m_85850_().m_252922_();
			VertexConsumer buffer = buffers.m_6299_(TYPE);
			// Alpha in 0..1 is scaled to 0..255 by truncation, and every vertex gets the fixed
			// normal (0, 1, 0).
			ReferenceGearScene.emit(move, ReferenceGearState.age(gear, event.getPartialTick()),
					(x, y, z, red, green, blue, alpha) -> buffer.m_252986_(matrix, x, y, z)
							.m_6122_(red, green, blue, (int) (255.0F * alpha)).m_7421_(0.5F, 0.5F)
							.m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_5601_(0.0F, 1.0F, 0.0F)
							.m_5752_());
			pose.m_85849_();
		}
		// No flush happens when no entity was drawn.
		if (visible > 0)
			buffers.m_109912_(TYPE);
	}

	private ReferenceGearFx() {
	}
}
