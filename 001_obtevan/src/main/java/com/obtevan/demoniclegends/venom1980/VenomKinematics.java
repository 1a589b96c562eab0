/*
 * Computes world positions for the venom necks and heads in a frame set by the body yaw, where
 * forward and side are horizontal unit vectors. head blends each neck's rest head position toward
 * goal, the clamped target projection in front of the body, using VenomRules.lunge timing.
 * headDirection pitches the head down as it lunges, and throat backs off from the head to find
 * where the neck ends. stem and neck return points along curves sampled by progress from 0 to 1,
 * running from the base through the shoulder to that throat. stemRest and rest evaluate the same
 * curves at the origin facing yaw pi.
 */
package com.obtevan.demoniclegends.venom1980;

import net.minecraft.world.phys.Vec3;

public final class VenomKinematics {
	public static final int SEGMENTS = 24;
	public static final int STEM_SEGMENTS = 10;

	/**
	 * At yaw 0 this is +Z. side returns the matching perpendicular horizontal vector, which is +X
	 * at yaw 0.
	 */
	public static Vec3 forward(double yaw) {
		return new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
	}

	public static Vec3 direction(Vec3 origin, Vec3 target, double yaw) {
		// Always the body's forward direction, independent of origin and target.
		return forward(yaw);
	}

	private static Vec3 side(double yaw) {
		return new Vec3(Math.cos(yaw), 0.0D, Math.sin(yaw));
	}

	private static double dot(Vec3 a, Vec3 b) {
		return a.f_82479_ * b.f_82479_ + a.f_82480_ * b.f_82480_ + a.f_82481_ * b.f_82481_;
	}

	private static double clamp(double value, double minimum, double maximum) {
		return Math.max(minimum, Math.min(maximum, value));
	}

	/**
	 * Smoothstep on the value clamped to 0..1: 0 maps to 0, 0.5 to 0.5 and 1 to 1, with zero slope
	 * at both ends.
	 */
	private static double smooth(double value) {
		double x = clamp(value, 0.0D, 1.0D);
		return x * x * (3.0D - 2.0D * x);
	}

	/**
	 * Index 0, 1 and 2 sit 14 blocks left, centre and right, 42 blocks forward. The centre head is
	 * raised 16, the others 14.
	 */
	public static Vec3 restHead(Vec3 base, int index, double yaw) {
		return base.m_82549_(side(yaw).m_82490_((index - 1) * 14)).m_82549_(forward(yaw).m_82490_(42.0D))
				.m_82520_(0.0D, index == 1 ? 16.0D : 14.0D, 0.0D);
	}

	/**
	 * Returns null for a missing target or one at or behind the body plane. Otherwise the side
	 * offset is clamped to ±18, the depth to 6..42, and the height to between 3 below the base and
	 * the base itself. For example, a target 60 ahead, 25 aside and 5 up gives 18 aside, 42 ahead
	 * and 0 up.
	 */
	public static Vec3 goal(Vec3 base, Vec3 target, double yaw) {
		if (target == null)
			return null;
		Vec3 relative = target.m_82546_(base);
		Vec3 fwd = forward(yaw);
		double distance = dot(relative, fwd);
		if (distance <= 0.0D)
			return null;
		double sideways = clamp(dot(relative, side(yaw)), -18.0D, 18.0D);
		double depth = clamp(distance, 6.0D, 42.0D);
		return base.m_82549_(side(yaw).m_82490_(sideways)).m_82549_(fwd.m_82490_(depth))
				.m_82520_(0.0D, clamp(relative.f_82480_, -3.0D, 0.0D), 0.0D);
	}

	public static Vec3 head(Vec3 base, Vec3 target, int index, double age, double yaw) {
		Vec3 rest = restHead(base, index, yaw);
		Vec3 aimed = goal(base, target, yaw);
		if (aimed == null)
			return rest;
		double wind = VenomRules.lunge(age, index);
		// The height change finishes by lunge 0.4. The forward blend only starts at 0.45 and
		// completes at 1, so the head drops or rises first and then strikes. At lunge 0.2 the
		// height is half done and there is no forward motion yet.
		double vertical = smooth(wind * 2.5D);
		double forward = smooth((wind - 0.45D) / 0.55D);
		Vec3 result = rest.m_82490_(1.0D - forward).m_82549_(aimed.m_82490_(forward));
		return new Vec3(result.f_82479_, rest.f_82480_ + (aimed.f_82480_ - rest.f_82480_) * vertical,
				result.f_82481_);
	}

	public static Vec3 headDirection(Vec3 base, Vec3 target, int index, double age, double yaw) {
		Vec3 aimed = goal(base, target, yaw);
		double wind = aimed == null ? 0.0D : VenomRules.lunge(age, index);
		double depth = aimed == null ? 42.0D : dot(aimed.m_82546_(base), forward(yaw));
		// The pitch is between -0.25 and -0.65 radians and grows as the goal gets closer. A depth
		// of 42 gives -0.25, and a depth of 6 gives about -0.59.
		double drop = -0.25D - 0.40D * (1.0D - clamp(depth / 42.0D, 0.0D, 1.0D));
		double angle = smooth(wind * 2.5D) * drop;
		return forward(yaw).m_82490_(Math.cos(angle)).m_82520_(0.0D, Math.sin(angle), 0.0D);
	}

	public static Vec3 throat(Vec3 head, Vec3 direction) {
		Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);
		// Takes the part of world up that is perpendicular to the head direction, using a fixed +Z
		// if the direction is nearly vertical. The throat lies THROAT_BACK behind the head and
		// THROAT_UP along that perpendicular.
		Vec3 side = up.m_82546_(direction.m_82490_(direction.f_82480_));
		if (side.m_82553_() < 0.001D)
			side = new Vec3(0.0D, 0.0D, 1.0D);
		return head.m_82546_(direction.m_82490_(VenomGeometry1982.THROAT_BACK))
				.m_82549_(side.m_82541_().m_82490_(VenomGeometry1982.THROAT_UP));
	}

	/**
	 * Quadratic Bézier: amount 0 returns first, 1 returns last, and middle only pulls the curve.
	 */
	public static Vec3 bezier(Vec3 first, Vec3 middle, Vec3 last, double amount) {
		return first.m_82490_((1.0D - amount) * (1.0D - amount))
				.m_82549_(middle.m_82490_(2.0D * (1.0D - amount) * amount))
				.m_82549_(last.m_82490_(amount * amount));
	}

	public static Vec3 stem(Vec3 shoulder, double progress, double yaw) {
		Vec3 fwd = forward(yaw);
		Vec3 start = shoulder;
		Vec3 first = shoulder.m_82546_(fwd.m_82490_(2.0D)).m_82520_(0.0D, 4.0D, 0.0D);
		Vec3 end = shoulder.m_82546_(fwd.m_82490_(1.5D)).m_82520_(0.0D, 8.0D, 0.0D);
		Vec3 result = bezier(start, first, end, progress);
		// The sideways wiggle is zero at progress 0 and 1, so the stem end stays exactly 1.5 back
		// and 8 up from the shoulder.
		return result.m_82549_(side(yaw).m_82490_(Math.sin(progress * Math.PI * 2.0D) * 0.75D));
	}

	/**
	 * Runs from the stem top at progress 0 to exactly the throat at progress 1. The side offset
	 * eases out to the rest spacing over the first 30%, then corrects to the throat's real offset
	 * over the second half. The sin² arch keeps the wobble terms at zero at both ends. The height
	 * bulge is +3 when the head is at or above its rest height and reaches -3 once the head is 12
	 * or more below it.
	 */
	public static Vec3 neck(Vec3 base, Vec3 head, Vec3 direction, int index, double progress, double yaw) {
		Vec3 fwd = forward(yaw);
		Vec3 sd = side(yaw);
		Vec3 shoulder = stem(base, 1.0D, yaw);
		Vec3 collar = throat(head, direction);
		Vec3 lower = shoulder.m_82546_(base);
		Vec3 upper = collar.m_82546_(base);
		double targetSide = (index - 1) * 14;
		double arch = Math.pow(Math.sin(Math.PI * progress), 2.0D);
		double liftDistance = clamp(((index == 1 ? 16 : 14) - (head.f_82480_ - base.f_82480_)) / 12.0D, 0.0D, 1.0D);
		double side = targetSide * smooth(progress / 0.30D)
				+ (dot(upper, sd) - targetSide) * smooth((progress - 0.50D) / 0.50D)
				+ Math.sin(progress * Math.PI * 4.0D + index * 0.8D) * 3.0D * arch;
		double height = lower.f_82480_ + (upper.f_82480_ - lower.f_82480_) * progress
				+ Math.sin(progress * Math.PI) * (3.0D - 6.0D * liftDistance)
				+ Math.sin(progress * Math.PI * 4.0D + index * 0.7D) * 1.3D * arch;
		double depth = dot(lower, fwd) + (dot(upper, fwd) - dot(lower, fwd)) * progress
				+ Math.sin(progress * Math.PI * 4.0D + index * 0.9D) * 1.2D * arch;
		return base.m_82549_(sd.m_82490_(side)).m_82549_(fwd.m_82490_(depth)).m_82520_(0.0D, height, 0.0D);
	}

	public static Vec3 stemRest(double progress) {
		return stem(Vec3.f_82478_, progress, Math.PI);
	}

	public static Vec3 rest(int index, double progress) {
		Vec3 head = restHead(Vec3.f_82478_, index, Math.PI);
		return neck(Vec3.f_82478_, head, forward(Math.PI), index, progress, Math.PI);
	}

	private VenomKinematics() {
	}
}
