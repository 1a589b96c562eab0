/*
 * Geometry helpers for targeting living entities, including multipart ones. nearest clamps a point
 * into a box, and aim uses it to pick the closest point among the main box and up to 48 live,
 * non-flat parts. distanceSq measures to that aim point. segment tests a line against a box
 * widened by a radius, and hit applies segment to the body first and then to the parts.
 */
package com.obtevan.demoniclegends.update19822;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

public final class Targets81 {
	/**
	 * Each axis is clamped on its own, so a point inside the box returns unchanged. For a box
	 * spanning 0..2 on x, a point at x = 5 gives 2.
	 */
	public static Vec3 nearest(AABB box, Vec3 point) {
		return new Vec3(Math.max(box.f_82288_, Math.min(box.f_82291_, point.f_82479_)),
				Math.max(box.f_82289_, Math.min(box.f_82292_, point.f_82480_)),
				Math.max(box.f_82290_, Math.min(box.f_82293_, point.f_82481_)));
	}

	public static Vec3 aim(LivingEntity target, Vec3 shooter) {
		// The main box is the starting candidate. A part replaces it only when it is strictly
		// closer, so on ties the body wins.
		Vec3 best = nearest(target.m_20191_(), shooter);
		double distance = best.m_82557_(shooter);
		if (target.isMultipartEntity()) {
			PartEntity<?>[] parts = target.getParts();
			if (parts != null)
				for (int i = 0; i < Math.min(48, parts.length); i++) {
					PartEntity<?> part = parts[i];
					if (part == null || !part.m_6084_())
						continue;
					AABB partBox = part.m_20191_();
					// skip degenerate (flat) part boxes
					if (partBox.f_82291_ - partBox.f_82288_ < 0.01D
							|| partBox.f_82292_ - partBox.f_82289_ < 0.01D
							|| partBox.f_82293_ - partBox.f_82290_ < 0.01D)
						continue;
					Vec3 candidate = nearest(partBox, shooter);
					double candidateDistance = candidate.m_82557_(shooter);
					if (candidateDistance < distance) {
						distance = candidateDistance;
						best = candidate;
					}
				}
		}
		return best;
	}

	/**
	 * The box is widened by radius on every side. The contains checks catch segments that lie
	 * fully inside the box, which the clip test alone does not report.
	 */
	public static boolean segment(AABB box, Vec3 from, Vec3 to, double radius) {
		AABB radiusBox = box.m_82400_(radius);
		return radiusBox.m_82390_(from) || radiusBox.m_82390_(to) || radiusBox.m_82371_(from, to).isPresent();
	}

	/**
	 * Tests the body first, then the parts under the same 48-entry limit. Unlike aim, flat part
	 * boxes are not skipped here.
	 */
	public static boolean hit(LivingEntity target, Vec3 from, Vec3 to, double radius) {
		if (segment(target.m_20191_(), from, to, radius))
			return true;
		if (target.isMultipartEntity()) {
			PartEntity<?>[] parts = target.getParts();
			if (parts != null)
				for (int i = 0; i < Math.min(48, parts.length); i++)
					if (parts[i] != null && parts[i].m_6084_()
							&& segment(parts[i].m_20191_(), from, to, radius))
						return true;
		}
		return false;
	}

	/**
	 * The squared distance from the entity's position to the point on the target that aim chooses,
	 * not to the target's own position.
	 */
	public static double distanceSq(LivingEntity entity, LivingEntity target) {
		return aim(target, entity.m_20182_()).m_82557_(entity.m_20182_());
	}

	private Targets81() {
	}
}
