/*
 * Builds the geometry of spell effects as lists of eight-cornered boxes, each a stretched block
 * between two points with a colour value. segment turns two points and two cross-section sizes
 * into one box, and lightning chains seven jittered segments into a bolt. build picks a layout by
 * kind and varies timing and size with age, working around the origin in a frame of forward, a
 * horizontal side vector and a front vector. Kinds 2 and 6 hand off to mantis and ace, and kind
 * 2's boxes are remapped into that frame afterwards. FACES indexes each box's vertices as its six
 * quads.
 */
package com.obtevan.demoniclegends.update19526;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

public final class EffectShape19526 {
    /**
     * Vertices come in two rings of four: indices 0–3 around the start point and 4–7 around the
     * end point, each ring in corner order (-,-), (+,-), (+,+), (-,+) of the side and up offsets.
     */
    public record Box(double[][] vertices, int color) {}
    /**
     * The first row closes the start end, the second the far end, and the last four join matching
     * corners of the two rings along the sides.
     */
    public static final int[][] FACES = {{3,2,1,0},{4,5,6,7},{1,5,4,0},{2,6,5,1},{3,7,6,2},{0,4,7,3}};

    public static void segment(List<Box> boxes, Vec3 a, Vec3 b, double diameterA, double diameterB, int color) {
        Vec3 axis = b.m_82546_(a).m_82541_();
        // Normalizing a zero-length difference gives a zero vector, so coincident points add no
        // box.
        if (axis.m_82556_() < 0.01) return;
        // Crossing with world Y gives almost nothing for a near-vertical axis, so X is used when
        // |y| is above 0.95; diameterA sets the width along side and diameterB along up.
        Vec3 side = axis.m_82537_(Math.abs(axis.f_82480_) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0)).m_82541_().m_82490_(diameterA / 2.0);
        Vec3 up = axis.m_82537_(side).m_82541_().m_82490_(diameterB / 2.0);
        double[][] v = new double[8][3]; int i = 0;
        for (Vec3 p : new Vec3[]{a, b}) for (int[] s : new int[][]{{-1,-1},{1,-1},{1,1},{-1,1}}) {
            Vec3 q = p.m_82549_(side.m_82490_(s[0])).m_82549_(up.m_82490_(s[1])); v[i++] = new double[]{q.f_82479_, q.f_82480_, q.f_82481_};
        }
        boxes.add(new Box(v, color));
    }

    public static void lightning(List<Box> boxes, Vec3 a, Vec3 b, int seed, double width, int core) {
        Vec3 p0 = a;
        for (int i = 1; i <= 7; i++) {
            // The offset is sin(t·π)·1.6, largest mid-bolt and about zero at the last point so the
            // bolt ends on b; for i = 1 it is sin(π/7)·1.6 ≈ 0.69.
            double t = i / 7.0; double off = Math.sin(t * Math.PI) * 1.6;
            Vec3 p1 = a.m_82549_(b.m_82546_(a).m_82490_(t)).m_82520_(Math.sin(seed + i * 8.7) * off, Math.cos(seed + i * 3.9) * off, Math.sin(i * 6.3 + seed) * off);
            // Each step is drawn twice, a wider, flatter dark sheath and a narrower core in the
            // caller's colour.
            segment(boxes, p0, p1, width * 1.25, width * 2.2, 0xdd1b040a); segment(boxes, p0, p1, width * 1.5, width, core); p0 = p1;
        }
    }

    private static Vec3 point(double side, double height, double forward) { return new Vec3(side, height, forward); }

    public static List<Box> build(int kind, double age, Vec3 forward) { return build(kind, age, forward, forward.m_82490_(32), 0); }
    public static List<Box> build(int kind, double age, Vec3 forward, Vec3 target, int seed) {
        List<Box> out = new ArrayList<>(); Vec3 eye = Vec3.f_82478_;
        // side is forward turned a quarter turn in the horizontal plane with y dropped, so it is
        // perpendicular to forward; a vertical forward gives a near-zero vector and falls back to
        // X.
        Vec3 side = point(forward.f_82481_, 0, -forward.f_82479_).m_82541_(); if (side.m_82556_() < 0.01) side = point(1, 0, 0);
        // Kinds not handled below return an empty list.
        Vec3 front = forward.m_82537_(side).m_82541_();
        if (kind == 1) {
            for (int z : new int[]{-1, 1}) {
                // For z = -1 and 1 the bars run between opposite corners ±11 along side and front,
                // crossing at the origin as an X, each in three nested layers.
                Vec3 a = side.m_82490_(-11).m_82549_(front.m_82490_(-11 * z)), b = side.m_82490_(11).m_82549_(front.m_82490_(11 * z));
                segment(out, a, b, 1.25, 1.25, 0xff17060b); segment(out, a, b, 1.4, .78, 0xffffefe7); segment(out, a, b, 1.5, .26, 0xffff585e);
            }
            // The eight bolt ends circle slowly with age, and the seed steps every 3 age units so
            // the bolts reshape in jumps.
            for (int i = 0; i < 8; i++) lightning(out, eye, side.m_82490_(Math.sin(i * 4.3 + age * .15) * 15).m_82549_(front.m_82490_(Math.cos(i * 3.2 + age * .15) * 15)), i + (int) (age / 3), .12, 0xffff242f);
        } else if (kind == 2) {
            mantis(out, age);
            // With cos 1 and sin 0 the turn about y 7, z -7 returns y and z unchanged; local x is
            // then laid along side and z along forward's horizontal part, keeping y upright.
            double angle = 0, cos = 1, sin = 0; List<Box> rotated = new ArrayList<>();
            for (Box box : out) { double[][] v = new double[8][]; for (int i = 0; i < 8; i++) { double y = box.vertices()[i][1] - 7, z = box.vertices()[i][2] + 7; double ry = y * cos - z * sin + 7, rz = y * sin + z * cos - 7; v[i] = new double[]{side.f_82479_ * box.vertices()[i][0] + forward.f_82479_ * rz, ry, side.f_82481_ * box.vertices()[i][0] + forward.f_82481_ * rz}; } rotated.add(new Box(v, box.color())); }
            return rotated;
        } else if (kind == 3) {
            // Outside ages 17 up to 53 this kind yields no boxes.
            if (age >= 17 && age < 53) {
                lightning(out, point(0, 2, 0), target, 91 + (int)(age / 4), .2, 0xffff3549);
                for (int i = 0; i < 12; i++) {
                    double ang = i * Math.PI / 6 + age * .035; Vec3 end = point(Math.cos(ang) * 22, 2 + Math.sin(ang * 3 + age * .1) * 6, Math.sin(ang) * 22);
                    lightning(out, point(0,2,0), end, i + (int)(age / 4), .1, 0xffc91635);
                }
            }
        } else if (kind == 5) {
            // coverH drops linearly from 34 at age 0 to 0 at age 24 and then stays 0; at age 12 it
            // is 17.
            double t = age * .11; double coverH = 34 * (1 - Math.min(1, Math.max(0, age) / 24.0));
            // 23 rings stack from coverH up to 34 with radius rising quadratically from 1.1 to
            // 13.1; each of the 11 pieces per ring takes one of five grey shades from (i+j) mod 5,
            // every channel stepping by 8, under a top byte of 0xb0.
            for (int i = 0; i < 23; i++) { double turn = i / 22.0, y = coverH + (34 - coverH) * turn, h = 1.1 + 12 * turn * turn; for (int j = 0; j < 11; j++) { double ang = Math.PI * 2 * j / 11 + t + i * .3; segment(out, point(Math.cos(ang)*h,y,Math.sin(ang)*h), point(Math.cos(ang + .47)*h, y + .6, Math.sin(ang + .47)*h), 1.1 + 1.7 * turn, 1.4 + 3 * turn, 0xb0000000 | (40 + ((i + j) % 5) * 8) << 16 | (43 + ((i + j) % 5) * 8) << 8 | (45 + ((i + j) % 5) * 8)); } }
            // 64 blocks on a golden-angle spiral, radii 4 to 26.4, form a cap over the funnel.
            for (int i = 0; i < 64; i++) { double ang = i * 2.39996, r = 4 + (i % 8) * 3.2; segment(out, point(Math.cos(ang)*r, 33 + (i % 4) * 1.8, Math.sin(ang)*r), point(Math.cos(ang)*r + 6, 35 + (i % 4) * 1.8, Math.sin(ang)*r + 4), 8, 7, 0xe82b3137); }
            // Four bolts fall from height 32 toward the funnel top, never aimed above 33, jumping
            // in angle every 5 age units.
            for (int i = 0; i < 4; i++) { double ang = i * Math.PI / 2 + Math.floor(age / 5); lightning(out, point(Math.cos(ang) * 9, 32, Math.sin(ang) * 9), point(Math.cos(ang + .8) * 5, Math.min(33, coverH + 3), Math.sin(ang + .8) * 5), i + (int)(age / 4), .24, i % 2 == 0 ? 0xffc3a3ff : 0xfff36dff); }
        } else if (kind == 6) {
            ace(out, age, forward, side, front);
        } else if (kind == 7) {
            // seed times the golden angle spreads successive arcs evenly around the side–front
            // plane; origin has length 1 because side and front are unit and perpendicular.
            double ang = seed * 2.39996; Vec3 origin = side.m_82490_(Math.cos(ang)).m_82549_(front.m_82490_(Math.sin(ang))); Vec3 last = null;
            // k runs from -1.1 to 1.1, so the arc bows back along forward toward both ends, about
            // 3.56 sideways and 1.37 behind at k = ±1.1.
            for (int i = 0; i <= 7; i++) { double k = (i / 7.0 - .5) * 2.2; Vec3 p = origin.m_82490_(Math.sin(k)*4).m_82549_(forward.m_82490_((Math.cos(k)-1)*2.5)); if (last != null) { segment(out, last, p, .65, .85, 0xff16050c); segment(out, last, p, .78, .44, 0xffffeee4); } last = p; }
        } else if (kind == 8) {
            // Radius grows by 0.085 per age unit from 0.5 up to age 30, then holds at 2.8.
            double radius = age <= 30 ? .5 + age * .085 : 2.8;
            for (int ring = 0; ring < 3; ring++) for (int i = 0; i < 18; i++) {
                // b is a plus one eighteenth of a turn, so 18 pieces close each ring.
                double a = Math.PI * 2 * i / 18 + age * .13, b = a + 0.3490658503988659;
                // Rings 0, 1 and 2 lie in the world XY, YZ and XZ planes, not in the side/front
                // frame.
                Vec3 p0 = ring == 0 ? point(Math.cos(a)*radius, Math.sin(a)*radius, 0) : ring == 1 ? point(0, Math.cos(a)*radius, Math.sin(a)*radius) : point(Math.cos(a)*radius, 0, Math.sin(a)*radius);
                Vec3 p1 = ring == 0 ? point(Math.cos(b)*radius, Math.sin(b)*radius, 0) : ring == 1 ? point(0, Math.cos(b)*radius, Math.sin(b)*radius) : point(Math.cos(b)*radius, 0, Math.sin(b)*radius);
                segment(out, p0, p1, .45, .45, 0xffd7faff);
            }
            for (int i = 0; i < 6; i++) { double a = i * Math.PI / 3; lightning(out, eye, point(Math.cos(a)*(radius+2), Math.sin(a)*(radius+2), Math.sin(a*2)*radius), i + (int)(age / 3), .13, 0xff4bdcff); }
        }
        return out;
    }

    private static void ace(List<Box> out, double age, Vec3 forward, Vec3 axis, Vec3 up) {
        double size = age <= 24 ? .55 + 3.05 * Math.max(0, age) / 24 : 3.6, spin = age * .035;
        Vec3 center = Vec3.f_82478_; Vec3[] p = new Vec3[10];
        // Even indices are the five tips at radius size, odd ones the notches at 0.42 of it, 36
        // degrees apart; size goes from 0.55 at age 0 to 3.6 at age 24.
        for (int i = 0; i < 10; i++) { double a = spin + i * Math.PI / 5, r = size * (i % 2 == 0 ? 1 : .42); p[i] = axis.m_82490_(Math.sin(a)*r).m_82549_(up.m_82490_(Math.cos(a)*r)); }
        // Each tip gets six tapered pieces from the centre out, width shrinking with t but not
        // below 0.14.
        for (int i = 0; i < 5; i++) { Vec3 tip = p[i*2]; for (int j = 0; j < 6; j++) { double t = j / 6.0, r = Math.max(.14, size * .72 * (1 - t)); segment(out, tip.m_82490_(t), tip.m_82490_((j+1)/6.0), r, Math.max(.18, size * .24), 0xffffc72d); } }
        // The outline joins each point to the next, wrapping 9 back to 0.
        for (int i = 0; i < 10; i++) { segment(out, p[i], p[(i + 1) % 10], size * .1, size * .32, 0xffff7914); segment(out, p[i], p[(i + 1) % 10], size * .035, size * .34, 0xfffff8b0); }
        segment(out, up.m_82490_(-size*.35), up.m_82490_(size*.35), size * .7, size * .38, 0xfffff1b0);
        if (age > 24) {
            for (int i = 0; i < 5; i++) { Vec3 tip = p[i*2]; segment(out, tip, tip.m_82549_(forward.m_82490_(-2.8)), size * .12, size * .16, 0xffff9d23); }
        }
    }

    /**
     * Parts use local coordinates, x sideways, y up, z forward; each limb is mirrored by z = -1
     * and 1, and wing swings the upper joints by up to ±0.3 with a.
     */
    public static void mantis(List<Box> out, double a) {
        double wing = Math.sin(a * .12) * .3; int body = 0xb64c8e64, blood = 0xc512291d, bone = 0xe0e2ecc7;
        segment(out, point(0,6,-18), point(0,7,-9), 2.5, 2.5, blood); segment(out, point(0,7,-11), point(0,8,-3), 1.8, 2.0, body);
        segment(out, point(-2.3,8.5,-2.5), point(2.3,8.5,-2.5), 2.4, 1.9, body);
        for (int z : new int[]{-1,1}) {
            segment(out, point(z*1.8,9,-1.6), point(z*2.5,9,-1.3), 1.1, 1.1, bone); segment(out, point(z,9.4,-2), point(z*2.8,11.5,1), .15, .15, body);
            segment(out, point(z*1.3,7.8,-5), point(z*5.8,8.3+wing,-2), .9, 1.1, body); segment(out, point(z*5.8,8.3+wing,-2), point(z*6,5.5,4), .8, 1, body); segment(out, point(z*6,5.5,4), point(z*2.8,6.5,2.5), .65, .8, bone);
            for (int i = 0; i < 6; i++) segment(out, point(z*(5.7-i*.48),5.6+i*.15,3.9-i*.2), point(z*(5.45-i*.48),4.7+i*.15,3.7-i*.2), .2, .24, bone);
            for (int i = 0; i < 3; i++) { Vec3 b0 = point(z*1,6.5,-7-i*3), b1 = point(z*(5+i),3.7,-6-i*3), b2 = point(z*(7+i),.1,-3-i*4); segment(out,b0,b1,.45,.5,body); segment(out,b1,b2,.35,.4,body); }
        }
    }
}
