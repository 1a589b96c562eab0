package com.obtevan.demoniclegends.kraken;

import net.minecraft.world.phys.Vec3;

public final class KrakenArmShape {

	public static final int SEGMENTS = 8;

	// Cubic bezier from the shoulder to the target, with both control points
	// pushed sideways along the lane angle so each arm bows out differently.
	public static void path(Vec3 shoulder, Vec3 target, double clock, int lane, Vec3[] out) {
		Vec3 axis = target.m_82546_(shoulder);
		double length = axis.m_82553_();
		Vec3 reference = new Vec3(0, 1, 0);
		Vec3 radial = axis.m_82537_(reference).m_82541_();
		if (radial.m_82556_() < 0.01)
			radial = new Vec3(1, 0, 0);

		double phase = KrakenPolicy.angle(lane);
		// Bow grows with the arm but never passes 7 blocks; a 10-block arm bows 3.5, a 30-block
		// arm bows 7.
		double reach = Math.min(7, length * .35);
		Vec3 control = radial.m_82537_(axis.m_82541_()).m_82541_();
		Vec3 drift = radial.m_82490_(Math.cos(phase) * reach).m_82549_(control.m_82490_(Math.sin(phase) * reach));
		Vec3 first = shoulder.m_82549_(axis.m_82490_(.25)).m_82549_(drift);
		// The second control point keeps 72% of the sideways drift, so the curve straightens as it
		// nears the target.
		Vec3 second = shoulder.m_82549_(axis.m_82490_(.72)).m_82549_(drift.m_82490_(.72));

		// out must hold SEGMENTS + 1 points: the shoulder at index 0, then one point per segment
		// ending exactly on the target at t = 1.
		out[0] = shoulder;
		for (int index = 1; index <= SEGMENTS; index++) {
			double t = index / (double) SEGMENTS;
			double inverse = 1 - t;
			out[index] = shoulder.m_82490_(inverse * inverse * inverse)
					.m_82549_(first.m_82490_(3 * inverse * inverse * t))
					.m_82549_(second.m_82490_(3 * inverse * t * t))
					.m_82549_(target.m_82490_(t * t * t));
		}
	}

	// Tip position: moves along the shoulder-target axis by the current extension
	// and bows out at the lane angle, most strongly halfway through.
	public static Vec3 tip(Vec3 shoulder, Vec3 target, double clock, int lane, double scale) {
		if (!KrakenPolicy.launched(clock, lane))
			return shoulder;
		double r = KrakenPolicy.extension(KrakenPolicy.phase(clock, lane));
		Vec3 axis = target.m_82546_(shoulder);
		// A straight up or down axis has no horizontal cross product; the fallback side keeps the
		// basis from collapsing to zero.
		Vec3 side = axis.m_82541_().m_82537_(new Vec3(0, 1, 0)).m_82541_();
		if (side.m_82556_() < .01)
			side = new Vec3(1, 0, 0);
		Vec3 vertical = side.m_82537_(axis.m_82541_()).m_82541_();
		double phase = KrakenPolicy.angle(lane);
		// 4r(1-r) is 0 at rest and full reach and peaks at 1 when r = 0.5, so the sideways offset
		// tops out at 4.8 * scale halfway out.
		double bow = 4.8 * scale * 4 * r * (1 - r);
		return shoulder.m_82549_(axis.m_82490_(r)).m_82549_(side.m_82490_(Math.cos(phase) * bow))
				.m_82549_(vertical.m_82490_(Math.sin(phase) * bow));
	}

	private KrakenArmShape() {
	}
}
