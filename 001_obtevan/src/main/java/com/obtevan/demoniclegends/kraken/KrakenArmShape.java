/*
 * Pure geometry for the arms: tip gives one arm's animated end point, and path fills a curved
 * eight-segment line between two points. Both build a frame from three directions: the
 * shoulder-to-target axis, a horizontal sideways vector and a perpendicular vertical one. They
 * then turn their sideways offset around the axis by the arm's angle from KrakenPolicy, so
 * different arms bow in different directions.
 */
package com.obtevan.demoniclegends.kraken;

import net.minecraft.world.phys.Vec3;

public final class KrakenArmShape {
    public static final int SEGMENTS = 8;

    public static Vec3 tip(Vec3 shoulder, Vec3 target, double clock, int arm, double sizeScale) {
        // Before the arm's launch time, the tip rests at the shoulder.
        if (!KrakenPolicy.launched(clock, arm)) return shoulder;
        double t = KrakenPolicy.extension(KrakenPolicy.phase(clock, arm));
        Vec3 span = target.m_82546_(shoulder);
        Vec3 axis = span.m_82541_();
        Vec3 lateral = axis.m_82537_(new Vec3(0.0, 1.0, 0.0)).m_82541_();
        // When the axis points straight up or down, its cross product with the up vector is near
        // zero, so world x is used as the sideways direction instead.
        if (lateral.m_82556_() < 0.01) lateral = new Vec3(1.0, 0.0, 0.0);
        Vec3 vertical = lateral.m_82537_(axis).m_82541_();
        double rotation = KrakenPolicy.angle(arm);
        // Sideways bulge that peaks halfway through the extension and vanishes at both ends.
        double arc = sizeScale * 4.8 * 4.0 * t * (1.0 - t);
        return shoulder.m_82549_(span.m_82490_(t))
                .m_82549_(lateral.m_82490_(Math.cos(rotation) * arc))
                .m_82549_(vertical.m_82490_(Math.sin(rotation) * arc));
    }

    /**
     * out must hold at least SEGMENTS + 1 = 9 points and is filled in place, with out[0] at the
     * shoulder and out[8] at the target.
     */
    public static void path(Vec3 shoulder, Vec3 target, double clock, int arm, Vec3[] out) {
        Vec3 span = target.m_82546_(shoulder);
        double distance = span.m_82553_();
        Vec3 axis = span.m_82541_();
        Vec3 lateral = span.m_82537_(new Vec3(0.0, 1.0, 0.0)).m_82541_();
        if (lateral.m_82556_() < 0.01) lateral = new Vec3(1.0, 0.0, 0.0);
        double rotation = KrakenPolicy.angle(arm);
        // The bend grows with distance but is capped: 10 blocks gives 3.5, and 30 blocks gives 7.
        double side = Math.min(7.0, distance * 0.35);
        Vec3 vertical = lateral.m_82537_(axis).m_82541_();
        Vec3 offset = lateral.m_82490_(Math.cos(rotation) * side).m_82549_(vertical.m_82490_(Math.sin(rotation) * side));
        Vec3 control1 = shoulder.m_82549_(span.m_82490_(0.25)).m_82549_(offset);
        // The second control point sits farther along with a smaller offset, so the curve
        // straightens as it nears the target.
        Vec3 control2 = shoulder.m_82549_(span.m_82490_(0.72)).m_82549_(offset.m_82490_(0.72));
        // Cubic Bezier from shoulder to target.
        out[0] = shoulder;
        for (int i = 1; i <= SEGMENTS; i++) {
            double t = i / (double) SEGMENTS;
            double inverse = 1.0 - t;
            out[i] = shoulder.m_82490_(inverse * inverse * inverse)
                    .m_82549_(control1.m_82490_(3.0 * inverse * inverse * t))
                    .m_82549_(control2.m_82490_(3.0 * inverse * t * t))
                    .m_82549_(target.m_82490_(t * t * t));
        }
    }

    private KrakenArmShape() {
    }
}
