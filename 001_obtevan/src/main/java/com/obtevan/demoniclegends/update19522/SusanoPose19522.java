/*
 * Computes positions and directions for a two-arm sword swing that lasts SWING ticks, in a local
 * frame where side 0 lies on negative x and any other side on positive x. The timing curves ease,
 * grip and twist shape the motion. fist and the blade methods rotate fixed local offsets through
 * NativeSword76.rotate, and elbow solves two-bone inverse kinematics between a shoulder and a
 * hand. Outside the window, or for the arm that is not swinging, the methods fall back to rest
 * positions and fixed axes. world yaws a local point and then shifts it to an entity position.
 */
package com.obtevan.demoniclegends.update19522;

import com.obtevan.demoniclegends.update19817.NativeSword76;

import org.joml.Vector3f;

public final class SusanoPose19522 {
    /**
     * Every timed method treats a time in [0, 24) as active and returns its idle value for any
     * other time.
     */
    public static final int SWING = 24;

    public record Point(double x, double y, double z) {
        /**
         * Linear blend between the two points: amount 0 gives this point, 1 gives other, and 0.5
         * gives the midpoint.
         */
        public Point mix(Point other, double amount) { return add(other.sub(this).mul(amount)); }
        public Point add(Point other) { return new Point(x + other.x, y + other.y, z + other.z); }
        public Point sub(Point other) { return new Point(x - other.x, y - other.y, z - other.z); }
        public Point mul(double amount) { return new Point(x * amount, y * amount, z * amount); }
        public double dot(Point other) { return x * other.x + y * other.y + z * other.z; }
        public Point cross(Point other) { return new Point(y * other.z - z * other.y, z * other.x - x * other.z, x * other.y - y * other.x); }
        public double length() { return Math.sqrt(dot(this)); }
        /**
         * A vector shorter than 1e-9 becomes straight up (0,1,0) rather than being divided by a
         * near-zero length.
         */
        public Point unit() { double length = length(); return length < 1.0E-9 ? new Point(0, 1, 0) : mul(1 / length); }
    }

    public static double ease(double value) {
        double t = Math.max(0, Math.min(1, value));
        // Smootherstep polynomial 6t^5 - 15t^4 + 10t^3 applied after clamping to [0,1]: ease(0)=0,
        // ease(0.5)=0.5, ease(1)=1, with zero slope at both ends.
        return t * t * t * (10 + t * (-15 + 6 * t));
    }

    /**
     * Rises from 0.18 to 1 over ticks 0-4, holds 1 until tick 17, then falls back to 0.18 by tick
     * 24. For example, time 2 gives 0.18 + 0.82*0.5 = 0.59, and both ends meet the idle 0.18.
     */
    public static double grip(double time) {
        if (time < 0 || time >= SWING) return 0.18;
        if (time < 4) return 0.18 + 0.82 * ease(time / 4);
        if (time < 17) return 1;
        return 1 - 0.82 * ease((time - 17) / 7);
    }

    public static double twist(int side, double time) {
        if (time < 0 || time >= SWING) return 0;
        // The yaw goes from 0 to -amplitude over ticks 0-5, swings to +amplitude by tick 11 and
        // settles to 0 by tick 24, with the sign flipped for side 0. For side 1 at tick 8, (8-5)/6
        // = 0.5 eases to 0.5, so the result is -0.065 + 0.065 = 0.
        double direction = side == 0 ? -1.0 : 1.0;
        double amplitude = 0.065;
        if (time < 5) return direction * -amplitude * ease(time / 5);
        if (time < 11) return direction * (-amplitude + 2 * amplitude * ease((time - 5) / 6));
        return direction * amplitude * (1 - ease((time - 11) / 13));
    }

    /**
     * Rotates about the y axis by yaw in radians. Yaw 0 leaves the point unchanged, and (1,0,0)
     * turned by pi/2 becomes (0,0,1).
     */
    public static Point turn(Point point, double yaw) {
        double cosine = Math.cos(yaw);
        double sine = Math.sin(yaw);
        return new Point(point.x() * cosine - point.z() * sine, point.y(), point.x() * sine + point.z() * cosine);
    }

    public static Point shoulder(int side) { return new Point(side == 0 ? -3.8 : 3.8, 8.0, 0.0); }

    /**
     * twist receives swing, not side, so both shoulders yaw together with the swinging arm.
     */
    public static Point shoulder(int side, int swing, double time) {
        return turn(shoulder(side), twist(swing, time));
    }

    public static Point rest(int side) { return new Point(side == 0 ? -5.1 : 5.1, 2.0, 1.25); }

    /**
     * Pulls the target back to at most 9.25 from the untwisted shoulder, just under the 9.45 total
     * arm length used by elbow. A target 18.5 away is moved to the halfway point.
     */
    public static Point reachable(int side, Point target) {
        Point root = shoulder(side);
        Point vector = target.sub(root);
        double length = vector.length();
        return length > 9.25 ? root.add(vector.mul(9.25 / length)) : target;
    }

    /**
     * Cubic Bezier through a to d; t=0 returns a and t=1 returns d.
     */
    private static Point curve(Point a, Point b, Point c, Point d, double t) {
        double u = 1 - t;
        return a.mul(u * u * u).add(b.mul(3 * u * u * t)).add(c.mul(3 * u * t * t)).add(d.mul(t * t * t));
    }

    public static Point fist(int side, int swing, double time, Point grip) {
        if (side != swing || time < 0 || time >= SWING) return rest(side);
        // The local offset uses the rest-minus-shoulder x (-1.3 for side 0, 1.3 otherwise), -6 on
        // y and 1.25 on z. It is rotated, then added to the twisted shoulder.
        Vector3f displacement = NativeSword76.rotate(new Vector3f((float) (rest(side).x - shoulder(side).x), -6.0f, 1.25f), side, time);
        return shoulder(side, swing, time).add(new Point(displacement.x, displacement.y, displacement.z));
    }

    public static Point bladeDirection(int side, int swing, double time) {
        if (side != swing || time < 0 || time >= SWING) return new Point(0, 0, 1);
        // The blade's local +z axis is rotated the same way as the fist offset and then
        // renormalized.
        Vector3f direction = NativeSword76.rotate(new Vector3f(0, 0, 1), side, time);
        return new Point(direction.x, direction.y, direction.z).unit();
    }

    public static Point bladeSide(int side, int swing, double time) {
        if (side != swing || time < 0 || time >= SWING) return new Point(1, 0, 0);
        // Rotates local +x to give the blade's side normal, which is +x when idle.
        Vector3f normal = NativeSword76.rotate(new Vector3f(1, 0, 0), side, time);
        return new Point(normal.x, normal.y, normal.z).unit();
    }

    public static Point bladeCenter(int side, int swing, double time, Point grip) {
        // The blade center sits 4.3 units from the fist along the blade direction.
        return fist(side, swing, time, grip).add(bladeDirection(side, swing, time).mul(4.3));
    }

    /** Two-bone IK: places the elbow between the shoulder and the hand. */
    public static Point elbow(int side, Point hand, double time) {
        // Uses the fixed shoulder position, not the twisted one from shoulder(side, swing, time).
        return elbow(side, shoulder(side), hand);
    }

    public static Point elbow(int side, Point shoulderPoint, Point hand) {
        double a = 4.55; // upper arm length
        double b = 4.90; // lower arm length
        Point delta = hand.sub(shoulderPoint);
        // Clamping to [0.01, a+b-0.001] avoids division by zero below and an unsolvable triangle
        // above.
        double distance = Math.max(0.01, Math.min(a + b - 0.001, delta.length()));
        Point direction = delta.unit();
        // Law of cosines: the distance along the shoulder-hand line to the foot of the elbow's
        // perpendicular. At distance 9.449 this is about 4.5495, leaving a radius near 0.07, so
        // the arm is almost straight.
        double projection = (a * a - b * b + distance * distance) / (2 * distance);
        // The max guards against tiny negative values from rounding near full extension.
        double radius = Math.sqrt(Math.max(0.0, a * a - projection * projection));
        // Robot-elbow style: always under/back-outward from the shoulder. This prevents
        // the visible bend from appearing on the front of the arm.
        Point preferred = new Point(side == 0 ? -0.45 : 0.45, -0.10, -1.0);
        // Removes the component of the preferred vector along the arm, leaving a perpendicular
        // bend direction. If the two are parallel, unit falls back to up.
        Point outward = preferred.sub(direction.mul(preferred.dot(direction))).unit();
        return shoulderPoint.add(direction.mul(projection)).add(outward.mul(radius));
    }

    /**
     * Both bounds are inclusive, so the window covers ticks 7 through 14.
     */
    public static boolean impact(double time) { return time >= 7 && time <= 14; }

    public static Point world(Point local, double entityX, double entityY, double entityZ, double bodyYawDegrees) {
        // Converts degrees to radians, rotates first and translates second.
        return turn(local, Math.toRadians(bodyYawDegrees)).add(new Point(entityX, entityY, entityZ));
    }

    private SusanoPose19522() {}
}
