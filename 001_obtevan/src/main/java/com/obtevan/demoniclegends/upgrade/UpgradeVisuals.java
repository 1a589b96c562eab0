/*
 * Draws an extra outfit mesh over players in fruit form kind 9 and sets the model scale for some
 * legend entities. The mesh is read once from a resource and kept in a static field. After each
 * player render, every chosen bone's vertices are turned to face the player's body yaw, bent by
 * the matching player model part, and written to a vertex buffer.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.client.Geometry;
import com.obtevan.demoniclegends.update19880.Forms152;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class UpgradeVisuals {
	/**
	 * Cached mesh shared by all renders; it stays null until the first kind-9 render reads it.
	 */
	private static Geometry rocks;
	public static void thrudheim(PoseStack s) { s.m_85841_(2.2F, 2.2F, 2.2F); }

	@SubscribeEvent
	public static void clothing(RenderPlayerEvent.Post event) {
		FruitForms.State form = FruitForms.state(event.getEntity());
		if (form == null || form.kind() != 9) return;
		try {
			// Read only once; a failed read leaves the field null, so the next frame tries again.
			if (rocks == null) rocks = Geometry.read(Minecraft.m_91087_().m_91098_().m_215593_(new ResourceLocation("demoniclegends","models/entity/rocks_demonic.wgb")).m_215507_());
		} catch (Exception e) {
			throw new IllegalStateException("Rocks outfit", e);
		}
		PoseStack pose = event.getPoseStack();
		// Opens a pose entry that is closed after the bone loop, so the yaw turn below does not
		// carry into later rendering.
		pose.m_85836_();
		// The body angle is blended between the entity's two stored angle fields by the partial
		// tick, so the outfit turns smoothly between ticks.
		float turn = Mth.m_14189_(event.getPartialTick(), event.getEntity().f_20884_, event.getEntity().f_20883_);
		pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - turn));
		PlayerModel<?> model = event.getRenderer().m_7200_();
		VertexConsumer writer = event.getMultiBufferSource().m_6299_(RenderType.m_110458_(new ResourceLocation("demoniclegends","textures/entity/rocks_demonic.png")));
		Vector4f position = new Vector4f();
		Vector3f normal = new Vector3f();
		for (Geometry.Bone bone : rocks.bones) {
			String name = bone.name();
			// Only bones named "Mant…", the two leg armour bones and "torso1" are drawn; all other
			// bones are skipped.
			if (!name.startsWith("Mant") && !name.equals("armorRightLeg") && !name.equals("armorLeftLeg") && !name.equals("torso1")) continue;
			// Each leg bone follows its own leg part; "Mant…" bones and "torso1" follow
			// model.f_102810_.
			ModelPart part = name.equals("armorRightLeg") ? model.f_102813_ : name.equals("armorLeftLeg") ? model.f_102814_ : model.f_102810_;
			// Moving to the bone pivot, rotating, then moving back makes the bone bend around its
			// own pivot; the part's x and z angles are negated to match the mesh axes.
			Matrix4f matrix = new Matrix4f(pose.m_85850_().m_252922_())
				.translate(bone.x(), bone.y(), bone.z()).rotateXYZ(-part.f_104203_, part.f_104204_, -part.f_104205_).translate(-bone.x(), -bone.y(), -bone.z());
			Matrix3f normals = matrix.normal(new Matrix3f());
			float[] vertex = bone.vertices();
			// Each vertex takes 8 floats: position xyz, texture uv, then normal xyz. For example,
			// the vertex at i = 8 reads position from 8–10, uv from 11–12 and normal from 13–15.
			for (int i = 0; i < vertex.length; i += 8) {
				matrix.transform(position.set(vertex[i], vertex[i + 1], vertex[i + 2], 1.0F));
				normals.transform(normal.set(vertex[i + 5], vertex[i + 6], vertex[i + 7]));
				writer.m_5483_(position.x, position.y, position.z).m_6122_(255, 255, 255, 255)
					.m_7421_(vertex[i + 3], vertex[i + 4]).m_86008_(OverlayTexture.f_118083_).m_85969_(event.getPackedLight())
					.m_5601_(normal.x, normal.y, normal.z).m_5752_();
			}
		}
		pose.m_85849_();
	}

	/**
	 * The hybrid case returns early, so it overrides the profile scales below. Nidhogg and Rocks
	 * are separate profiles, so at most one of those two applies. Rocks is doubled only when it
	 * has no "RocksClothing" flag.
	 */
	public static void scaleLegend(LegendEntity entity, PoseStack stack) {
		if (Forms152.hybrid(entity)) {
			float s = 0.036923077F; stack.m_85841_(s, s, s); return;
		}
		if (entity.profile() == Profile.NIDHOGG) { float s = NidhoggScaling.scale(entity); stack.m_85841_(s, s, s); }
		if (entity.profile() == Profile.ROCKS && !entity.getPersistentData().m_128471_("RocksClothing"))
			stack.m_85841_(2.0F, 2.0F, 2.0F);
	}
}
