/*
 * Builds the box list for a jagged spear of light about 22 units long, centred on start and laid
 * along direction. It walks the 21 entries of OFFSET as points that zig-zag sideways, joining each
 * to the one before with three layered segments. Interior points add pointed darts, and a few add
 * three-step forks. The finished list goes to NikaEffects128.boxes together with start.
 */
package com.obtevan.demoniclegends.combat19540;

import com.obtevan.demoniclegends.update19526.EffectShape19526;
import com.obtevan.demoniclegends.update19868.NikaEffects128;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

public final class LightningSpear19540 {
    private static final double[] OFFSET = {0, .30, -.50, .10, -.20, .55, -.15,
        .20, -.40, .10, 0, .25, -.50, .40, -.10, .50, -.30, .15, -.20, .25, 0};

    public static List<EffectShape19526.Box> build(Vec3 start, Vec3 direction, double progress) {
        List<EffectShape19526.Box> out = new ArrayList<>();
        Vec3 forward = direction.m_82541_();
        // A direction too short to use falls back to the +X axis, so side and up always get a
        // usable base.
        if (forward.m_82556_() < .01) forward = new Vec3(1, 0, 0);
        Vec3 side = forward.m_82537_(new Vec3(0, 0, 1)).m_82541_();
        if (side.m_82556_() < .01) side = new Vec3(0, 1, 0);
        Vec3 up = forward.m_82537_(side).m_82541_();
        Vec3 last = null;
        for (int i = 0; i < OFFSET.length; i++) {
            // t runs from 0 to 1 over the 21 entries, so i = 10 gives t = 0.5, the middle of the
            // spear.
            double t = i / (double) (OFFSET.length - 1);
            double bulge = Math.sin(t * Math.PI);
            // The radius is 0.10 at both ends, where bulge is 0, and rises to 1.25 at the middle,
            // where bulge is 1.
            double radius = .10 + 1.15 * Math.pow(Math.max(0, bulge), .45);
            // Points run from 11 units behind start at t = 0 to 11 units ahead at t = 1. The
            // sideways offset is scaled by bulge, so it shrinks to nothing at both ends.
            Vec3 point = start.m_82549_(forward.m_82490_((t - .5) * 22))
                .m_82549_(side.m_82490_(OFFSET[i] * bulge));
            // The first point has nothing before it, so segments start at the second point.
            if (last != null) {
                // Three shells per step: a white core, then two wider and dimmer blue layers.
                EffectShape19526.segment(out, last, point, radius * .88, .42, 0xFFFFFFFF);
                EffectShape19526.segment(out, last, point, radius * 1.18, .37, 0x449EE4FF);
                EffectShape19526.segment(out, last, point, radius * 1.55, .32, 0x334A9DFF);
            }
            // Darts appear only at i = 2 through 18, which leaves the two points at each end bare.
            if (i > 1 && i < OFFSET.length - 2) {
                // Even and odd points send their darts to opposite sides.
                int sign = i % 2 == 0 ? 1 : -1;
                Vec3 a = point.m_82546_(forward.m_82490_(.35));
                Vec3 tip = point.m_82549_(side.m_82490_(sign * (.8 + bulge * 1.7)))
                    .m_82546_(forward.m_82490_(.85));
                EffectShape19526.segment(out, a, tip, .85, .30, 0xFFF3FDFF);
                // Takes the box that segment just appended and moves its vertices 4 to 7 onto the
                // tip, so that end narrows to a point.
                EffectShape19526.Box dart = out.get(out.size() - 1);
                for (int v = 4; v < 8; v++) {
                    dart.vertices()[v][0] = tip.f_82479_;
                    dart.vertices()[v][1] = tip.f_82480_;
                    dart.vertices()[v][2] = tip.f_82481_;
                }
                EffectShape19526.segment(out, a, tip, .98, .34, 0x4467C7FF);
                EffectShape19526.Box glow = out.get(out.size() - 1);
                for (int v = 4; v < 8; v++) {
                    glow.vertices()[v][0] = tip.f_82479_;
                    glow.vertices()[v][1] = tip.f_82480_;
                    glow.vertices()[v][2] = tip.f_82481_;
                }
            }
            // Forks grow only at i = 5, 9, 13 and 17. The test i % 8 < 4 makes them alternate
            // sides: -1, 1, -1, 1.
            if (i % 4 == 1 && i > 1 && i < 18) {
                Vec3 b = point;
                int dir = i % 8 < 4 ? 1 : -1;
                // Each fork step starts where the last one ended and reaches 1.05 units further
                // sideways. It shifts forward by +0.50 or -0.40 in turn and bobs up or down by
                // sin(i + f) * 0.25.
                for (int f = 1; f <= 3; f++) {
                    Vec3 fork = point.m_82549_(side.m_82490_(dir * f * 1.05))
                        .m_82549_(forward.m_82490_(f % 2 == 0 ? -.40 : .50))
                        .m_82549_(up.m_82490_(Math.sin(i + f) * .25));
                    EffectShape19526.segment(out, b, fork, .16, .16, 0xFF7EDAFF);
                    EffectShape19526.segment(out, b, fork, .055, .19, 0xFFFFFFFF);
                    b = fork;
                }
            }
            last = point;
        }
        return NikaEffects128.boxes(out, start);
    }

    private LightningSpear19540() {}
}
