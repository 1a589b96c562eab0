/*
 * Builds an ordered list of teleport destinations within range of an origin. The list starts with
 * the requested point, pulled in to the range if it is too far, then a ring of spots around an
 * optional target box, then points stepping back along the path to the origin. Exact duplicates
 * are removed in first-seen order, and anything farther than the range from the origin is dropped,
 * so a caller can try the points in order and take the first that fits.
 */
package com.obtevan.demoniclegends.combat19538;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class BlinkPlan19539 {
    public static List<Vec3> candidates(Vec3 origin, Vec3 requested,
                                        AABB target, double range, double width) {
        Vec3 world = requested.m_82546_(origin);
        if (world.m_82553_() > range) {
            // Clamps the request onto the range sphere: a request 10 blocks away with range 6
            // becomes the point 6 blocks along the same direction.
            requested = origin.m_82549_(world.m_82541_().m_82490_(range));
        }

        List<Vec3> points = new ArrayList<>();
        points.add(requested);
        if (target != null) {
            Vec3 center = new Vec3((target.f_82288_ + target.f_82291_) * 0.5D, target.f_82289_,
                    (target.f_82290_ + target.f_82293_) * 0.5D);
            // Horizontal unit direction from the origin toward the target's bottom center; spoke 0
            // therefore lands on the origin's side of the target, and the other spokes rotate from
            // it.
            Vec3 fromTarget = center.m_82546_(origin).m_82542_(1.0D, 0.0D, 1.0D).m_82541_();
            // Ring radius is half the mover's width plus half the target's larger horizontal side
            // plus 0.2, with a floor of 1.15: width 0.6 and a 1.0 box give 0.3 + 0.5 + 0.2 = 1.0,
            // so 1.15 is used.
            double radius = Math.max(1.15D,
                    width * 0.5D + Math.max(target.f_82291_ - target.f_82288_,
                            target.f_82293_ - target.f_82290_) * 0.5D + 0.20D);
            // Twelve spokes 30 degrees apart, each tried level, one up, one down and two up, add
            // 48 ring points.
            for (int spoke = 0; spoke < 12; spoke++) {
                double angle = Math.PI * spoke / 6.0D;
                double cos = Math.cos(angle);
                double sin = Math.sin(angle);
                Vec3 direction = new Vec3(fromTarget.f_82479_ * cos - fromTarget.f_82481_ * sin, 0.0D,
                        fromTarget.f_82479_ * sin + fromTarget.f_82481_ * cos);
                for (double raise : new double[] { 0.0D, 1.0D, -1.0D, 2.0D }) {
                    points.add(center.m_82546_(direction.m_82490_(radius)).m_82520_(0.0D, raise, 0.0D));
                }
            }
        }

        // Fallback points along the path, from the requested point back toward the origin.
        for (int i = 0; i < 24; i++) {
            // i = 0 repeats the requested point, which the duplicate removal discards; i = 23 lies
            // 1/24 of the way out from the origin.
            points.add(origin.m_165921_(requested, 1.0D - i / 24.0D));
        }

        List<Vec3> accepted = new ArrayList<>();
        // The 0.001 slack keeps the clamped request, which sits on the range sphere, from being
        // lost to rounding.
        for (Vec3 point : new LinkedHashSet<>(points)) {
            if (point.m_82557_(origin) <= range * range + 0.001D) {
                accepted.add(point);
            }
        }
        return accepted;
    }

    private BlinkPlan19539() {}
}
