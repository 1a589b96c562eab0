/*
 * Stateless geometry for the abyss construct's attacks, mapping a player or center position plus a
 * local time value to positions, directions and 0-to-1 visibility weights. Most paths combine ring
 * placement, linear interpolation and smoothstep easing, and slam and ship timings come from
 * AbyssMoves19536. The tentacle helpers sample a raised cubic curve in 12 slices, while
 * segmentDistanceSq and turn give hit-distance and steering maths.
 */
package com.obtevan.demoniclegends.abyss19536;

import net.minecraft.world.phys.Vec3;

public final class AbyssScene19536 {
    public record Segment(Vec3 at, Vec3 direction, double length) { }
    /**
     * Limits any input to the range 0 to 1, so every eased phase below saturates rather than
     * overshooting.
     */
    public static double clamp(double value) { return Math.max(0, Math.min(1, value)); }
    // Smoothstep easing on the clamped value.
    public static double ease(double value) { value = clamp(value); return value * value * (3 - 2 * value); }
    public static Vec3 lerp(Vec3 start, Vec3 end, double amount) { return start.m_82549_(end.m_82546_(start).m_82490_(amount)); }
    public static Vec3 direction(Vec3 start, Vec3 end) {
        Vec3 delta = end.m_82546_(start); return delta.m_82556_() < 1.0E-6 ? new Vec3(0, 0, 1) : delta.m_82541_();
    }
    public static Vec3 flat(Vec3 start, Vec3 end) {
        Vec3 delta = end.m_82546_(start).m_82542_(1, 0, 1);
        return delta.m_82556_() < 1.0E-6 ? new Vec3(0, 0, 1) : delta.m_82541_();
    }
    /**
     * Angle is 2π·index/count plus a 0.35 radian offset; for index 0 of 6 at radius 10 the point
     * sits about 9.4 along x and 3.4 along z, level with center.
     */
    public static Vec3 ring(Vec3 center, int index, int count, double radius) {
        double angle = Math.PI * 2 * index / count + .35;
        return center.m_82520_(Math.cos(angle) * radius, 0, Math.sin(angle) * radius);
    }
    public static Vec3 slamBase(Vec3 player, int index) {
        // Six slots whose radius alternates between 18 for even indices and 21 for odd ones.
        return ring(player, index, 6, 18 + index % 2 * 3);
    }
    /**
     * Holds at base until 20 before the slam time, rises 26 over the next 9 at a spot 38% of the
     * way to the inner ring, then drops onto that ring from impact+10 over 10; with slam 60, local
     * 44.5 gives half the rise, 13 up.
     */
    public static Vec3 slamTip(Vec3 player, int index, double local) {
        Vec3 base = slamBase(player, index), tip = ring(player, index, 6, 1.5);
        double impact = AbyssMoves19536.slam(index) - 20;
        if (local < impact) return base;
        double rise = ease((local - impact) / 9), fall = ease((local - (impact + 10)) / 10);
        Vec3 raised = lerp(base, tip, .38).m_82520_(0, 26 * rise, 0);
        return lerp(raised, tip, fall);
    }
    /**
     * Minimum of a 6-long fade-in from slam-23 and a 10-long fade-out ending at slam+17, and zero
     * outside that window.
     */
    public static double slamVisible(int index, double local) {
        double start = AbyssMoves19536.slam(index) - 23;
        if (local < start || local > AbyssMoves19536.slam(index) + 17) return 0;
        return Math.min(clamp((local - start) / 6), clamp((AbyssMoves19536.slam(index) + 17 - local) / 10));
    }
    /**
     * Impacts are staggered 2 apart: index 0 hits at 28 and index 19 at 66.
     */
    public static int gatlingImpact(int index) { return 28 + index * 2; }
    public static Vec3 gatlingBase(Vec3 player, int index) {
        return ring(player, index, 20, 13 + index % 3 * 2);
    }
    /**
     * Climb lifts 17 over local 8 to 22, and rise then pulls onto the tip during the 7 before
     * impact; for index 0, rise is 0 at 21 and complete at 28.
     */
    public static Vec3 gatlingTip(Vec3 player, int index, double local) {
        Vec3 base = gatlingBase(player, index), tip = ring(player, index, 20, 1.5);
        double rise = ease((local - gatlingImpact(index) + 7) / 7),
                climb = ease((local - 8) / 14);
        return lerp(lerp(base, tip, .45).m_82520_(0, 17 * climb, 0), tip, rise);
    }
    public static double gatlingGrowth(int index, double local) {
        // Grows over local 5 to 17 and shrinks over the 10 ending at impact+12.
        return Math.min(clamp((local - 5) / 12), clamp((gatlingImpact(index) + 12 - local) / 10));
    }
    public static Vec3 wave(Vec3 center, Vec3 player, double local) {
        // Moves horizontally from center toward the player, staying put until local 40 and
        // reaching 35 out at local 90.
        Vec3 direction = flat(center, player); return center.m_82549_(direction.m_82490_(35 * clamp((local - 40) / 50)));
    }
    public static Vec3 shipStart(Vec3 player, Vec3 terminal, int index) {
        // side is forward turned a quarter turn in the horizontal plane, so indices 0, 1 and 2 sit
        // 17 left, centered and 17 right, index 1 is 13 behind the player and the others 5, and
        // all start 6 below.
        Vec3 forward = flat(player, terminal), side = new Vec3(-forward.f_82481_, 0, forward.f_82479_);
        return player.m_82549_(side.m_82490_((index - 1) * 17)).m_82549_(forward.m_82490_(index == 1 ? -13 : -5)).m_82520_(0, -6, 0);
    }
    public static Vec3 ship(Vec3 player, Vec3 terminal, int index, double local) {
        double start = 28 + index * 8, end = AbyssMoves19536.shipImpact(index),
                phase = ease((local - start) / (end - start));
        return lerp(shipStart(player, terminal, index), terminal, phase)
                .m_82520_(0, 6 * clamp((local - 10) / 20) * (1 - phase) + Math.sin(phase * Math.PI) * 4, 0);
    }
    public static Vec3 grabBase(Vec3 player, int index) {
        return ring(player, index, 8, 23);
    }
    public static Vec3 grabLift(Vec3 victim, double lift, int index) {
        return ring(victim.m_82520_(0, lift + 4, 0), index, 8, 8);
    }
    public static Vec3 grabSlam(Vec3 player, int index) {
        return ring(player, index, 8, 14);
    }
    /**
     * Stays at base before 50, eases to a radius-8 ring 4 above the lifted victim by 84, holds
     * until 100, then slams over 16 onto a radius-14 ring around base.
     */
    public static Vec3 grapple(Vec3 base, Vec3 victim, double lift, int index, double local) {
        if (local < 50) return base;
        Vec3 elevated = grabLift(victim, lift, index);
        if (local < 100) return lerp(base, elevated, ease((local - 50) / 34));
        return lerp(elevated, grabSlam(base, index), ease((local - 100) / 16));
    }
    public static Vec3 muzzle(Vec3 center, boolean current) {
        return center.m_82520_(0, current ? 49.35 : 4.305, 0);
    }
    // Cubic Bézier from start to end with control points raised above both ends.
    private static Vec3 curve(Vec3 start, Vec3 end, double phase, double lift) {
        double inverse = 1 - phase;
        // The second control point rises only 0.6 of lift and is capped at 18.
        Vec3 control1 = start.m_82520_(0, lift, 0), control2 = end.m_82520_(0, Math.min(18, lift * .6), 0);
        return start.m_82490_(inverse * inverse * inverse).m_82549_(control1.m_82490_(3 * inverse * inverse * phase))
                .m_82549_(control2.m_82490_(3 * inverse * phase * phase)).m_82549_(end.m_82490_(phase * phase * phase));
    }
    public static Segment tentacleSegment(Vec3 start, Vec3 target, double scale, int index) {
        // Lift is half the start–target distance clamped to 14–30, then scaled; a 40-long reach at
        // scale 1 gives lift 20, and scale also pulls the endpoint short of target.
        double lift = Math.max(14, Math.min(30, start.m_82546_(target).m_82553_() * .5)) * scale;
        Vec3 end = lerp(start, target, scale), point = curve(start, end, index / 12., lift),
                next = curve(start, end, (index + 1) / 12., lift), delta = next.m_82546_(point);
        // Degenerate slices fall back to pointing straight up, and length never goes below 0.02.
        return new Segment(point, delta.m_82556_() < 1.0E-9 ? new Vec3(0, 1, 0) : delta.m_82541_(),
                Math.max(.02, delta.m_82553_()));
    }
    public static double segmentDistanceSq(Vec3 point, Vec3 start, Vec3 end) {
        Vec3 axis = end.m_82546_(start);
        // The projection is clamped to the segment so points beyond either end measure to that
        // end, and the floor on the divisor keeps a zero-length segment finite.
        double amount = clamp(point.m_82546_(start).m_82526_(axis) / Math.max(1.0E-6, axis.m_82556_()));
        return point.m_82557_(start.m_82549_(axis.m_82490_(amount)));
    }
    // Rotates current toward target by at most the given angle (Rodrigues rotation).
    public static Vec3 turn(Vec3 current, Vec3 target, double degrees) {
        Vec3 start = current.m_82541_(), end = target.m_82541_();
        // Clamping the dot product first stops rounding from pushing acos outside its domain and
        // returning NaN.
        double angle = Math.acos(Math.max(-1, Math.min(1, start.m_82526_(end)))), limit = Math.toRadians(degrees);
        if (angle <= limit) return end;
        Vec3 axis = cross(start, end);
        // Parallel or opposite vectors give no cross axis, so a perpendicular is built from world
        // up, or from x when start is mostly vertical.
        if (axis.m_82556_() < 1.0E-10) axis = cross(start, Math.abs(start.f_82480_) < .9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0));
        axis = axis.m_82541_();
        double cosine = Math.cos(limit), sine = Math.sin(limit);
        return start.m_82490_(cosine).m_82549_(cross(axis, start).m_82490_(sine)).m_82549_(axis.m_82490_(axis.m_82526_(start) * (1 - cosine))).m_82541_();
    }
    private static Vec3 cross(Vec3 first, Vec3 second) {
        return new Vec3(first.f_82480_ * second.f_82481_ - first.f_82481_ * second.f_82480_,
                first.f_82481_ * second.f_82479_ - first.f_82479_ * second.f_82481_,
                first.f_82479_ * second.f_82480_ - first.f_82480_ * second.f_82479_);
    }
    private AbyssScene19536() { }
}
