/*
 * Builds a mirrored pair of wing model parts in code, bakes them on a 64x64 texture and keeps only
 * the two root wings. pose then sways the wings around their built-in angle each frame.
 */
package com.obtevan.demoniclegends.races1960.client;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

public final class SkypieanWings {
	public final ModelPart left;
	public final ModelPart right;

	public SkypieanWings() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition parts = mesh.m_171576_();
		// Side 1 makes the part named left and side -1 the one named right; multiplying offsets
		// and angles by side mirrors one wing into the other.
		for (int side : new int[] {-1, 1}) {
			PartDefinition wing = parts.m_171599_(side == 1 ? "left" : "right", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-1F, -1F, -0.9F, 2F, 8F, 2.4F), PartPose.m_171423_(side * 2.5F, 3F, 2.65F, 0F, side * 0.22F, side * -0.48F));
			// Nine feathers fan outward, each 0.83 further out and 0.18 lower than the last,
			// shrinking in length from 11 to 7. Their texture origins cycle so that neighbouring
			// feathers differ.
			for (int i = 0; i < 9; i++) {
				PartPose pose = PartPose.m_171423_(side * (0.83F * i), 0.18F * i, 0.15F - 0.04F * i, 0F, side * 0.025F * i, side * -0.1F * i);
				wing.m_171599_("feather_" + i, CubeListBuilder.m_171558_().m_171514_(i % 4 * 8, i % 3 * 16).m_171481_(-0.8F, 0F, 0F, 1.6F, 11F - 0.5F * i, 0.7F), pose);
			}
			for (int i = 0; i < 4; i++) {
				wing.m_171599_("cover_" + i, CubeListBuilder.m_171558_().m_171514_(40, 0).m_171481_(-1F, 0F, -0.5F, 2F, 6F - 0.5F * i, 0.8F), PartPose.m_171423_(side * (1.1F * i), -0.3F, -0.1F, 0F, 0F, -side * 0.16F * i));
			}
		}
		ModelPart root = LayerDefinition.m_171565_(mesh, 64, 64).m_171564_();
		left = root.m_171324_("left");
		right = root.m_171324_("right");
	}

	public void pose(float time) {
		float sway = (float) Math.sin(time * 0.08D) * 0.045F;
		left.f_104204_ = 0.22F + sway;
		right.f_104204_ = -0.22F - sway;
	}
}
