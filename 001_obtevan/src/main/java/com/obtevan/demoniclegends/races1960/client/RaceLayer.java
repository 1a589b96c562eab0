/*
 * Adds race body features to a player renderer: fins for fishmen, tinted ears, tail and night
 * claws for minks, a third-eye quad, and Skypiean or Lunarian wings. The race comes from
 * RaceClient.race(), and nothing is drawn unless RacePerformance74.cosmetic accepts it. Each
 * feature is drawn after applying the matching player model part, so it follows that part's
 * movement. The feature models are built on first use and kept in fields for later frames.
 */
package com.obtevan.demoniclegends.races1960.client;

import com.obtevan.demoniclegends.races1960.Race;
import com.obtevan.demoniclegends.races1960.RaceState;
import com.obtevan.demoniclegends.update19815.RacePerformance74;
import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.minepiece.client.model.Modelfishman_fin;
import net.mcreator.minepiece.client.model.Modelwings_lunarian_large;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffects;

/** Draws race features on players: fins, mink fur, the third eye and wings. */
public final class RaceLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
	private static final ResourceLocation EYE = new ResourceLocation("demoniclegends",
			"textures/entity/race_third_eye.png");
	private static final ResourceLocation WHITE = new ResourceLocation("demoniclegends",
			"textures/entity/skypiean_wings.png");
	private static final ResourceLocation BLACK = new ResourceLocation("minepiece",
			"textures/entities/wings_lunarian_large.png");
	private static final ResourceLocation FIN = new ResourceLocation("minepiece",
			"textures/entities/fishman_fin.png");
	private static final ResourceLocation FUR = new ResourceLocation("demoniclegends",
			"textures/entity/mink_fur1970.png");
	/**
	 * One cached mink model per variant slot 0 to 7, built on first use in renderFeatures; PALETTE
	 * is indexed by the same slot, so it needs eight rows.
	 */
	private final MinkFeatures[] mink = new MinkFeatures[8];
	private SkypieanWings wings;
	private Modelwings_lunarian_large<AbstractClientPlayer> nativeWings;
	private Modelfishman_fin<AbstractClientPlayer> fins;

	// Fur tint per mink variant.
	private static final float[][] PALETTE = {
			{0.32f, 0.25f, 0.19f}, {0.63f, 0.43f, 0.25f}, {0.42f, 0.46f, 0.50f},
			{0.90f, 0.46f, 0.18f}, {0.80f, 0.72f, 0.64f}, {0.42f, 0.38f, 0.34f},
			{0.77f, 0.53f, 0.25f}, {0.55f, 0.39f, 0.25f}
	};
	// At night the fur is drawn untinted.
	private static final float[] NIGHT = {1.00f, 1.00f, 1.00f};

	public RaceLayer(PlayerRenderer renderer) {
		super(renderer);
	}

	/**
	 * Builds the fin model once and zeroes six fields on each of its six parts, so their placement
	 * comes only from the player part applied before drawing.
	 */
	private void fins() {
		if (fins != null)
			return;
		fins = new Modelfishman_fin<>(Modelfishman_fin.createBodyLayer().m_171564_());
		for (ModelPart part : new ModelPart[] {
				fins.Head, fins.Body, fins.RightArm, fins.LeftArm, fins.RightLeg, fins.LeftLeg
		}) {
			part.f_104202_ = 0;
			part.f_104201_ = 0;
			part.f_104200_ = 0;
			part.f_104205_ = 0;
			part.f_104204_ = 0;
			part.f_104203_ = 0;
		}
	}

	@Override
	public void m_6494_(PoseStack pose, MultiBufferSource source, int packedLight, AbstractClientPlayer player,
			float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw,
			float headPitch) {
		// With this effect active nothing race-related is drawn.
		if (player.m_21023_(MobEffects.f_19609_))
			return;
		renderFeatures(pose, source, packedLight, player, ageInTicks);
	}

	/**
	 * Public and free of the effect check in m_6494_, so other callers can draw the features
	 * directly.
	 */
	public void renderFeatures(PoseStack pose, MultiBufferSource source, int packedLight, AbstractClientPlayer player,
			float ageInTicks) {
		var race = RaceClient.race(player);
		if (!RacePerformance74.cosmetic(race))
			return;
		var model = m_117386_();
		if (race == Race.FISHMAN) {
			fins();
			var vertex = source.m_6299_(RenderType.m_110458_(FIN));
			var body = new ModelPart[] {
					model.f_102808_, model.f_102810_, model.f_102811_, model.f_102812_, model.f_102813_,
					model.f_102814_
			};
			var model_fin = new ModelPart[] {
					fins.Head, fins.Body, fins.RightArm, fins.LeftArm, fins.RightLeg, fins.LeftLeg
			};
			// body and model_fin are paired by index, so both arrays must list parts in the same
			// order.
			for (int i = 0; i < body.length; i++) {
				pose.m_85836_();
				body[i].m_104299_(pose);
				model_fin[i].m_104301_(pose, vertex, packedLight, OverlayTexture.f_118083_);
				pose.m_85849_();
			}
		}
		if (race == Race.MINK) {
			// floorMod keeps negative variants in range: -3 gives slot 5, and 10 gives slot 2.
			int slot = Math.floorMod(RaceClient.variant(player), 8);
			MinkFeatures visual = mink[slot];
			if (visual == null)
				mink[slot] = visual = new MinkFeatures(slot);
			visual.pose(ageInTicks);
			boolean night = RaceState.night(player);
			// At night the tint is white, and claws are also drawn on both arm parts below.
			float[] tone = night ? NIGHT : PALETTE[slot];
			var vertex = source.m_6299_(RenderType.m_110458_(FUR));
			pose.m_85836_();
			// Ears follow the head part, the tail the body part.
			model.f_102808_.m_104299_(pose);
			visual.ears.m_104306_(pose, vertex, packedLight, OverlayTexture.f_118083_,
					tone[0], tone[1], tone[2], 1F);
			pose.m_85849_();
			pose.m_85836_();
			model.f_102810_.m_104299_(pose);
			visual.tail.m_104306_(pose, vertex, packedLight, OverlayTexture.f_118083_, tone[0], tone[1], tone[2], 1F);
			pose.m_85849_();
			if (night) {
				for (var hand : new ModelPart[] {model.f_102811_, model.f_102812_}) {
					pose.m_85836_();
					hand.m_104299_(pose);
					visual.claws.m_104301_(pose, vertex, packedLight, OverlayTexture.f_118083_);
					pose.m_85849_();
				}
			}
		}
		if (race == Race.THREE_EYE) {
			pose.m_85836_();
			// The fixed coordinates in RaceMeshes.eye are relative to the head part applied here.
			model.f_102808_.m_104299_(pose);
			RaceMeshes.eye(pose, source.m_6299_(RenderType.m_110458_(EYE)), packedLight);
			pose.m_85849_();
		}
		if (race == Race.SKYPIEAN || race == Race.LUNARIAN) {
			pose.m_85836_();
			model.f_102810_.m_104299_(pose);
			// Oscillates between -0.045 and 0.045; at ageInTicks 0 it is 0.
			float catWings = (float) Math.sin(ageInTicks * 0.08D) * 0.045F;
			if (race == Race.SKYPIEAN) {
				if (wings == null)
					wings = new SkypieanWings();
				wings.pose(ageInTicks);
				var vertex = source.m_6299_(RenderType.m_110458_(WHITE));
				wings.left.m_104301_(pose, vertex, packedLight, OverlayTexture.f_118083_);
				wings.right.m_104301_(pose, vertex, packedLight, OverlayTexture.f_118083_);
			} else {
				// The Lunarian model is built once, and only its two wing parts are adjusted each
				// frame.
				if (nativeWings == null)
					nativeWings = new Modelwings_lunarian_large<>(Modelwings_lunarian_large.createBodyLayer().m_171564_());
				// Signs are mirrored so both wings swing by the same amount in opposite
				// directions: with catWings 0.045 the left gets -0.5686 and the right 0.5686.
				nativeWings.wing_left.f_104204_ = -0.5236F - catWings;
				nativeWings.wing_right.f_104204_ = 0.5236F + catWings;
				var vertex = source.m_6299_(RenderType.m_110458_(BLACK));
				nativeWings.wing_left.m_104301_(pose, vertex, packedLight, OverlayTexture.f_118083_);
				nativeWings.wing_right.m_104301_(pose, vertex, packedLight, OverlayTexture.f_118083_);
			}
			pose.m_85849_();
		}
	}
}
