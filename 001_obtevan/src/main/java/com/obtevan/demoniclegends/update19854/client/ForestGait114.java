/*
 * Adds a walk or run cycle on top of the ForestPose108 pose of a TreeEntity108. render turns the
 * movement of the owner, or of the entity itself when ZoanForms gives none, into a 0..1 amount.
 * apply then bobs and sways the root, belly, legs, upper bones and chest with a sine of progress.
 */
package com.obtevan.demoniclegends.update19854.client;

import com.obtevan.demoniclegends.update19848.TreeEntity108;
import com.obtevan.demoniclegends.update19848.client.ForestPose108;
import com.obtevan.demoniclegends.upgrade.ZoanForms;

import java.util.function.Function;

import net.minecraft.world.entity.LivingEntity;

import software.bernie.geckolib.cache.object.GeoBone;

public final class ForestGait114 {
	private ForestGait114() {
	}

	public static void render(Function<String, GeoBone> bones, int stage, double duration, int animation, double progress, TreeEntity108 entity) {
		LivingEntity owner = ZoanForms.owner(entity);
		if (owner == null)
			owner = entity;
		double speed = owner.m_20184_().m_165924_();
		boolean run = owner.m_20142_() || speed > .14;
		// Speeds at or below .008 give 0, and faster ones are scaled against .1 walking or .18
		// running and capped at 1, e.g. .05 walking gives .5.
		double amount = Double.isFinite(speed) && speed > .008 ? Math.min(1, speed / (run ? .18 : .1)) : 0;
		apply(bones, stage, duration, animation, progress, amount, run);
	}

	public static void apply(Function<String, GeoBone> bones, int stage, double duration, int animation, double progress, double speed, boolean run) {
		// The base pose must come first, because root, belly and leg values below overwrite it
		// while upper and chest values are added to it.
		ForestPose108.apply(bones, stage, duration, animation, progress);
		// Non-finite speed gives no motion, and any stage other than 0 damps the motion to 35%.
		double amount = (Double.isFinite(speed) ? Math.max(0, Math.min(1, speed)) : 0) * (stage == 0 ? 1 : .35);
		// Running completes a cycle per unit of progress and walking one per 1.6 units.
		double beat = Math.sin(progress * Math.PI * 2 / (run ? 1 : 1.6));
		double reach = run ? .32 : .19;
		GeoBone root = bones.apply("root");
		if (root != null) {
			root.setPosY((float) (Math.abs(beat) * (run ? .35 : .18) * amount));
			root.setRotZ((float) (beat * (run ? .025 : .014) * amount));
		}
		GeoBone belly = bones.apply("belly");
		if (belly != null)
			belly.setRotY((float) (beat * (run ? .045 : .025) * amount));
		for (String side : new String[] { "left", "right" }) {
			int sign = side.equals("left") ? -1 : 1;
			GeoBone leg = bones.apply(side + "_leg");
			if (leg != null)
				leg.setRotX((float) (sign * beat * reach * amount));
			GeoBone upper = bones.apply(side + "_upper");
			// The upper bone whose sign equals stage is left alone, so stage -1 skips the left one
			// and stage 1 skips the right one.
			if (upper != null && stage != sign)
				upper.setRotX(upper.getRotX() + (float) (-sign * beat * (run ? .22 : .12) * amount));
		}
		GeoBone chest = bones.apply("chest");
		if (chest != null) {
			chest.setRotX(chest.getRotX() + (float) ((run ? .08 : .025) * amount));
			chest.setRotY(chest.getRotY() + (float) (-beat * (run ? .025 : .014) * amount));
		}
	}
}
