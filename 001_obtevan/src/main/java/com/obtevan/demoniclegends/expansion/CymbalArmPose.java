/*
 * Builds a curved arm as a chain of oriented boxes along a cubic Bézier curve from shoulder to
 * wrist. The curve bows sideways according to side and bows back along z. Fourteen segment boxes
 * taper from the shoulder radius to the wrist radius using ExpansionPolicy.smooth. A cube is added
 * at each end, and every box goes to the caller's Sink in that order.
 */
package com.obtevan.demoniclegends.expansion;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class CymbalArmPose {
    public record Point(float x, float y, float z) {
        Point add(final float dx, final float dy, final float dz) {
            return new Point(x + dx, y + dy, z + dz);
        }
    }

    /**
     * Holds a box centre (x, y, z), its width, height and depth, and a rotation quaternion (qx,
     * qy, qz, qw).
     */
    public record Box(String name, int side, float x, float y, float z, float w,
                      float h, float d, float qx, float qy, float qz, float qw) {
    }

    public interface Sink {
        void box(Box box);
    }

    public static final int SEGMENTS = 14;
    /**
     * Fourteen segment boxes plus the two join boxes is the most one emit call can produce.
     */
    public static final int MAX_BOXES = 16;

    /**
     * Evaluates the cubic Bézier at phase: 0 returns start and 1 returns end. The first control
     * point is pushed sideways by side times the clamped value d*0.16, kept between 0.18 and 1.2.
     * The second control point is pulled back in z by d*0.18, kept between 0.12 and 1.25. For
     * example, a distance d of 5 gives a sideways push of 0.8 and a pull-back of 0.9.
     */
    public static Point point(final Point start, final Point end, final int side, final float phase) {
        final float dx = end.x - start.x;
        final float dy = end.y - start.y;
        final float dz = end.z - start.z;
        final float d = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        final Point p0 = start;
        final Point p1 = start.add(side * Math.min(1.2f, Math.max(0.18f, d * 0.16f)), 0.08f, -0.12f);
        final Point p2 = end.add(side * 0.1f, 0.04f, -Math.min(1.25f, Math.max(0.12f, d * 0.18f)));
        final Point p3 = end;
        final float u = 1f - phase;
        return new Point(u * u * u * p0.x + 3f * u * u * phase * p1.x + 3f * u * phase * phase * p2.x
                + phase * phase * phase * p3.x, u * u * u * p0.y + 3f * u * u * phase * p1.y
                + 3f * u * phase * phase * p2.y + phase * phase * phase * p3.y, u * u * u * p0.z
                + 3f * u * u * phase * p1.z + 3f * u * phase * phase * p2.z + phase * phase * phase * p3.z);
    }

    public static void emit(final int side, final Point start, final Point end,
                            final float shoulderRadius, final float wristRadius, final Sink sink) {
        // Any null or non-finite endpoint, or a non-finite or non-positive radius, makes the call
        // emit nothing at all.
        if (!finite(start) || !finite(end) || !Float.isFinite(shoulderRadius)
                || !Float.isFinite(wristRadius)
                || shoulderRadius <= 0f || wristRadius <= 0f) return;
        final float shoulder = Math.max(0.08f, Math.min(2.0f, shoulderRadius));
        final float wrist = Math.max(0.001f, Math.min(3.0f, wristRadius));
        Point previous = start;
        for (int segment = 0; segment < SEGMENTS; segment++) {
            // t is the segment's far end on the curve, while radiusT is its midpoint used for
            // tapering; segment 0 has t=1/14 and radiusT=0.5/14.
            final float t = (segment + 1f) / SEGMENTS;
            final float radiusT = (segment + 0.5f) / SEGMENTS;
            final Point next = point(start, end, side, t);
            final float dx = next.x - previous.x;
            final float dy = next.y - previous.y;
            final float dz = next.z - previous.z;
            final float length = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Segments shorter than 1e-5 emit no box, but previous still advances, so the chain
            // stays continuous.
            if (length > 1.0e-5f) {
                final float radius = shoulder + (wrist - shoulder) * ExpansionPolicy.smooth(radiusT);
                // Rotates the box's +Y axis onto the segment direction, so the box's height runs
                // along the arm.
                final Quaternionf rotation = new Quaternionf().rotationTo(new Vector3f(0f, 1f, 0f),
                        new Vector3f(dx / length, dy / length, dz / length));
                // Height is the segment length plus 1.2 times the radius, so neighbouring boxes
                // overlap at the bends.
                sink.box(new Box("arm_" + segment, side,
                        (previous.x + next.x) * 0.5f, (previous.y + next.y) * 0.5f,
                        (previous.z + next.z) * 0.5f, radius, length + radius * 1.2f, radius,
                        rotation.x, rotation.y, rotation.z, rotation.w));
            }
            previous = next;
        }
        // The shoulder cube is 4% larger than the clamped shoulder radius and has no rotation; the
        // wrist cube uses the clamped wrist radius.
        sink.box(new Box("shoulder_join", side, start.x, start.y, start.z, shoulder * 1.04f,
                shoulder * 1.04f, shoulder * 1.04f, 0f, 0f, 0f, 1f));
        sink.box(new Box("wrist_join", side, end.x, end.y, end.z, wrist, wrist, wrist, 0f, 0f, 0f, 1f));
    }

    private static boolean finite(final Point point) {
        return point != null && Float.isFinite(point.x) && Float.isFinite(point.y)
                && Float.isFinite(point.z);
    }

    private CymbalArmPose() {
    }
}
