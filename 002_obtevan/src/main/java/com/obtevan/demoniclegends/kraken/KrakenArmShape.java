/*
 * Fills result with SEGMENTS + 1 points along a cubic Bezier from start to end, bowing each arm
 * sideways by an amount and direction set from its index so the arms fan out around the straight
 * line.
 */
package com.obtevan.demoniclegends.kraken;

import net.minecraft.world.phys.Vec3;

/** Cubic bezier path for a single Kraken arm. */
public final class KrakenArmShape {
    public static final int SEGMENTS = 8;

    public static void path(Vec3 start, Vec3 end, double phase, int index, Vec3[] result) {
        Vec3 delta = end.m_82546_(start);
        double length = delta.m_82553_();
        // The side axis is horizontal and perpendicular to the arm; a vertical arm gives a
        // near-zero cross product, so it falls back to the x axis.
        Vec3 side = delta.m_82537_(new Vec3(0, 1, 0)).m_82541_();
        if (side.m_82556_() < .01) side = new Vec3(1, 0, 0);
        double curve = Math.PI * 2 * index / KrakenPolicy.ARMS;
        // The bow grows with length but stays between 4 and 14; for example, a length of 10 gives
        // 6.
        double amplitude = Math.max(4, Math.min(14, length * .6));
        Vec3 up = side.m_82537_(delta.m_82541_()).m_82541_();
        Vec3 bend = side.m_82490_(Math.cos(curve) * amplitude).m_82549_(up.m_82490_(Math.sin(curve) * amplitude));
        Vec3 one = start.m_82549_(delta.m_82490_(.25)).m_82549_(bend);
        Vec3 two = start.m_82549_(delta.m_82490_(.72)).m_82549_(bend.m_82490_(.72));
        result[0] = start;
        // result must hold at least SEGMENTS + 1 = 9 entries; entry 0 is start and entry 8 is
        // exactly end.
        for (int i = 1; i <= SEGMENTS; i++) {
            double u = i / (double) SEGMENTS, m = 1 - u;
            result[i] = start.m_82490_(m * m * m).m_82549_(one.m_82490_(3 * m * m * u))
                .m_82549_(two.m_82490_(3 * m * u * u)).m_82549_(end.m_82490_(u * u * u));
        }
    }

    private KrakenArmShape() {}
}
