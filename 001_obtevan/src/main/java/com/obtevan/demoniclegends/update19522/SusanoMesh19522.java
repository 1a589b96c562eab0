/*
 * Builds a bony armoured figure with a sword as a flat list of named boxes, each a straight
 * segment from point a to point b with a rectangular cross-section and a colour. The torso, neck
 * and skull are built once when the class loads, indexed by name, and their corners are
 * precomputed. build() turns that rest body by the pose's yaw and appends two arms whose joints
 * come from SusanoPose19522; the right arm ends in a hand closed around a sword. bone(),
 * material() and tile() classify boxes only by name. corners() and FACES turn each box into eight
 * vertices and six quads.
 */
package com.obtevan.demoniclegends.update19522;

import com.obtevan.demoniclegends.update19522.SusanoPose19522.Point;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SusanoMesh19522 {
    /**
     * Packed int colours for body parts; material() and tile() never read these and classify boxes
     * only by name.
     */
    public static final int BONE = 0xdfffffff;
    public static final int EDGE = 0xebffffff;
    public static final int GROOVE = 0xf4ffffff;
    public static final int EYE = 0xffffffff;
    public static final int AURA = 0x38ffffff;

    /**
     * A segment from a to b, width across the side axis and depth across the depth axis chosen in
     * rawCorners. The text before the first "__" in name is the bone that bone() returns, and
     * keywords after it drive material().
     */
    public record Box(String name, Point a, Point b,
                      double width, double depth, int color) {}

    /**
     * Static initialisers run in textual order, so BODY must stay above BODY_BY_NAME and
     * BODY_VERTICES, which both iterate it while loading.
     */
    private static final List<Box> BODY = body();
    private static final Map<String, Box> BODY_BY_NAME = bodyIndex();
    private static final Map<String, double[][]> BODY_VERTICES = bodyVertices();

    /**
     * Caches the rest-pose corners of every body box by name, so corners() only has to rotate
     * them. If two boxes shared a name, the later one would win.
     */
    private static Map<String, double[][]> bodyVertices() {
        Map<String, double[][]> result = new HashMap<>();
        for (Box box : BODY) {
            result.put(box.name, rawCorners(box));
        }
        return Map.copyOf(result);
    }

    /**
     * Name lookup used by corners() to tell body boxes from arm and sword boxes.
     */
    private static Map<String, Box> bodyIndex() {
        Map<String, Box> result = new HashMap<>();
        for (Box box : BODY) {
            result.put(box.name, box);
        }
        return Map.copyOf(result);
    }

    private static Point point(double x, double y, double z) {
        return new Point(x, y, z);
    }

    /**
     * Boxes whose endpoints lie within 1.0E-7 of each other are dropped, so every stored box has a
     * nonzero axis for rawCorners. It also means a given name is not guaranteed to appear in the
     * output.
     */
    private static void line(List<Box> out, String name, Point a, Point b,
                             double width, double depth, int color) {
        if (a.sub(b).length() > 1.0E-7d) out.add(new Box(name, a, b, width, depth, color));
    }

    /**
     * A vertical segment centred on (x, y, z), spanning height along y. For example y 1.0 with
     * height 0.4 runs from y 0.8 to 1.2, while width and depth set the cross-section.
     */
    private static void block(List<Box> out, String name, double x, double y, double z,
                              double width, double height, double depth, int color) {
        line(out, name, point(x, y - height / 2.0d, z), point(x, y + height / 2.0d, z),
                width, depth, color);
    }

    /**
     * Three overlapping vertical blocks share one centre to form a rounded knob. Size 0.5 gives a
     * core 0.5 × 0.275 × 0.325, a bevel 0.36 × 0.425 × 0.425 and a cap 0.35 × 0.29 × 0.5.
     */
    private static void bead(List<Box> out, String name, Point center, double size) {
        block(out, name + "_core", center.x(), center.y(), center.z(),
                size, size * 0.55d, size * 0.65d, BONE);
        block(out, name + "_bevel", center.x(), center.y(), center.z(),
                size * 0.72d, size * 0.85d, size * 0.85d, EDGE);
        block(out, name + "_cap", center.x(), center.y(), center.z(),
                size * 0.70d, size * 0.58d, size, BONE);
    }

    /**
     * Joins consecutive points, so n points give n − 1 segments named prefix_0 upwards. An empty
     * or one-point array adds nothing.
     */
    private static void path(List<Box> out, String prefix, Point[] points,
                             double width, double depth, int color) {
        for (int index = 0; index < points.length - 1; index++) {
            line(out, prefix + "_" + index, points[index], points[index + 1], width, depth, color);
        }
    }

    private static List<Box> body() {
        // The 1100 is only a starting capacity; the list grows if more boxes are added.
        ArrayList<Box> boxes = new ArrayList<>(1100);
        // Fourteen vertebrae sit 0.55 apart, from y 0.55 to 7.70. Each gets a body block, a thin
        // rim 0.19 above its centre, a process on each side sloping outward, back and down, and a
        // dorsal spine pointing back along −z.
        for (int i = 0; i < 14; i++) {
            double y = 0.55d + i * 0.55d;
            block(boxes, "torso__vertebra_body_" + i, 0.0d, y, -0.83d, 0.55d, 0.40d, 0.58d, BONE);
            block(boxes, "torso__vertebra_rim_" + i, 0.0d, y + 0.19d, -0.83d, 0.65d, 0.065d, 0.69d, EDGE);
            for (int side : new int[]{-1, 1}) {
                line(boxes, "torso__spinal_process_" + i + "_" + side,
                        point(side * 0.19d, y, -0.88d), point(side * 0.65d, y - 0.10d, -1.02d),
                        0.13d, 0.16d, BONE);
            }
            line(boxes, "torso__dorsal_spine_" + i,
                    point(0.0d, y, -1.0d), point(0.0d, y - 0.10d, -1.47d), 0.13d, 0.20d, BONE);
        }
        // Eight ribs per side start 0.82 apart in y. Each is a 16-point arc split into 15
        // segments, with a thin ridge offset up and forward. For i = 0 the radius is 2.55 +
        // 0.80·sin(π/10) ≈ 2.80 and the depth is 1.50; the depth shrinks to 1.36 by i = 7.
        for (int side : new int[]{-1, 1}) {
            for (int i = 0; i < 8; i++) {
                double startY = 1.00d + i * 0.82d;
                double radius = 2.55d + 0.80d * Math.sin((i + 1) * Math.PI / 10.0d);
                double depth = 1.50d - 0.14d * i / 7.0d;
                Point previous = null;
                int segments = 15;
                for (int s = 0; s <= segments; s++) {
                    // The angle runs from 0.08 to about 3.05 radians, so sin stays positive (x
                    // keeps the side's sign) while cos goes from near +1 to near −1. That carries
                    // z from the back, −0.06 − depth, round to the front.
                    double angle = 0.08d + 2.971592653589793d * s / segments;
                    Point current = point(side * radius * Math.sin(angle),
                            startY + 0.32d * Math.sin(angle) + 0.18d * Math.cos(angle),
                            -0.06d - depth * Math.cos(angle));
                    if (previous != null) {
                        String rib = "torso__rib_" + side + "_" + i + "_" + s;
                        line(boxes, rib, previous, current, 0.28d, 0.36d, BONE);
                        line(boxes, rib + "_ridge", previous.add(point(0.0d, 0.125d, 0.075d)),
                                current.add(point(0.0d, 0.125d, 0.075d)), 0.038d, 0.045d, EDGE);
                    }
                    previous = current;
                }
                // Only the lower four ribs (i = 4..7) get a cartilage bar from the arc's last
                // point to the sternum line at z 1.43.
                if (i > 3) {
                    line(boxes, "torso__costal_cartilage_" + side + "_" + i,
                            previous, point(side * 0.17d, startY - 0.05d, 1.43d),
                            0.19d, 0.22d, BONE);
                }
            }
        }
        // Five sternum plates run from y 4.05 to 6.69, narrowing from 0.68 to 0.46 wide. Each has
        // an edge strip and a recessed pit slightly in front.
        for (int i = 0; i < 5; i++) {
            double y = 4.05d + i * 0.66d;
            block(boxes, "torso__sternum_plate_" + i, 0.0d, y, 1.42d,
                    0.68d - i * 0.055d, 0.57d, 0.29d, BONE);
            block(boxes, "torso__sternum_edge_" + i, 0.0d, y + 0.27d, 1.59d,
                    0.52d, 0.055d, 0.045d, EDGE);
            block(boxes, "torso__sternum_pit_" + i, 0.0d, y + 0.05d, 1.585d,
                    0.16d, 0.080d, 0.020d, GROOVE);
        }
        // Per side: a five-point clavicle with a parallel ridge path offset up and forward, the
        // scapula and the shoulder flames. The points are mirrored by multiplying x by side.
        for (int side : new int[]{-1, 1}) {
            path(boxes, "torso__clavicle_" + side, new Point[]{
                    point(side * 0.15d, 7.13d, 1.30d), point(side * 0.80d, 7.45d, 1.15d),
                    point(side * 1.70d, 7.60d, 0.85d), point(side * 2.70d, 7.65d, 0.40d),
                    point(side * 3.80d, 8.00d, 0.00d)
            }, 0.47d, 0.45d, BONE);
            path(boxes, "torso__collar_ridge_" + side, new Point[]{
                    point(side * 0.20d, 7.36d, 1.44d), point(side * 0.80d, 7.65d, 1.29d),
                    point(side * 1.70d, 7.80d, 0.99d), point(side * 2.70d, 7.85d, 0.54d),
                    point(side * 3.80d, 8.17d, 0.14d)
            }, 0.050d, 0.050d, EDGE);
            Point socket = point(side * 1.05d, 7.45d, -0.55d);
            Point spine = point(side * 3.45d, 7.94d, -0.20d);
            Point lower = point(side * 2.90d, 5.70d, -1.05d);
            // Returning to socket closes the outline, so these four points give a three-segment
            // triangle.
            path(boxes, "torso__scapula_border_" + side,
                    new Point[]{socket, spine, lower, socket}, 0.22d, 0.24d, BONE);
            // Fan lines for t = 1/9 .. 8/9 join points on the socket–lower edge to points on the
            // spine–lower edge at 0.7·t. Their far ends therefore stay nearer the spine corner.
            for (int i = 1; i < 9; i++) {
                double t = i / 9.0d;
                line(boxes, "torso__scapula_fan_" + side + "_" + i,
                        socket.mix(lower, t), spine.mix(lower, t * 0.70d),
                        0.065d, 0.090d, EDGE);
            }
            // Three flames step outward by 0.80 along x. Each is five segments whose width tapers
            // from 0.22 to 0.052. The "aura" prefix sends them to material 7.
            for (int i = 0; i < 3; i++) {
                Point base = point(side * (2.70d + i * 0.80d), 7.40d + i * 0.13d, -0.65d);
                Point[] flame = {
                        base,
                        base.add(point(side * 0.23d, 0.28d, 0.00d)),
                        base.add(point(side * 0.08d, 0.54d, -0.02d)),
                        base.add(point(side * 0.30d, 0.78d, -0.04d)),
                        base.add(point(side * 0.19d, 1.05d, -0.07d)),
                        base.add(point(side * 0.40d, 1.30d, -0.10d))
                };
                for (int j = 0; j < flame.length - 1; j++) {
                    line(boxes, "aura__shoulder_flame_" + side + "_" + i + "_" + j,
                            flame[j], flame[j + 1], 0.22d - j * 0.042d, 0.07d, AURA);
                }
            }
        }
        // Four neck discs run from y 8.00 to 9.02, 0.34 apart, each with a wider edge ring on top.
        for (int i = 0; i < 4; i++) {
            double y = 8.00d + i * 0.34d;
            block(boxes, "torso__neck_disc_" + i, 0.0d, y, -0.03d, 0.72d, 0.24d, 0.72d, BONE);
            block(boxes, "torso__neck_disc_edge_" + i, 0.0d, y + 0.12d, -0.03d,
                    0.80d, 0.050d, 0.78d, EDGE);
        }
        for (int side : new int[]{-1, 1}) {
            line(boxes, "torso__neck_tendon_" + side, point(side * 0.53d, 7.55d, 0.75d),
                    point(side * 0.68d, 9.20d, 0.73d), 0.13d, 0.15d, BONE);
            line(boxes, "torso__neck_tendon_ridge_" + side, point(side * 0.58d, 7.55d, 0.82d),
                    point(side * 0.73d, 9.20d, 0.80d), 0.035d, 0.035d, EDGE);
        }

        // The skull is appended before the copy, so it is part of the cached body.
        skull(boxes);
        // List.copyOf makes BODY unmodifiable; build() reuses these Box instances directly when
        // there is no yaw.
        return List.copyOf(boxes);
    }

    private static void skull(List<Box> out) {
        // Each row is {y, half-width, half-depth} of a slice of the back of the cranium. Row 0
        // gives a block at y 10.00 that is 2.16 wide, 0.31 tall and 0.71 × 1.55 ≈ 1.10 deep.
        double[][] sections = {
                {10.00d, 1.08d, 0.71d}, {10.30d, 1.30d, 0.85d},
                {10.60d, 1.40d, 0.92d}, {10.90d, 1.45d, 0.95d},
                {11.20d, 1.43d, 0.94d}, {11.50d, 1.36d, 0.88d},
                {11.76d, 1.18d, 0.73d}, {11.94d, 0.86d, 0.54d}
        };
        for (int i = 0; i < sections.length; i++) {
            double[] section = sections[i];
            block(out, "head__cranium_back_" + i, 0.0d, section[0], -0.32d,
                    section[1] * 2.0d, 0.31d, section[2] * 1.55d, BONE);
        }
        block(out, "head__forehead_main", 0.0d, 11.25d, 0.56d, 2.48d, 0.78d, 0.76d, BONE);
        block(out, "head__forehead_crown", 0.0d, 11.71d, 0.46d, 2.12d, 0.25d, 0.84d, BONE);
        block(out, "head__forehead_crown_top", 0.0d, 11.88d, 0.34d, 1.58d, 0.15d, 0.80d, BONE);
        block(out, "head__nasal_bridge", 0.0d, 10.58d, 1.015d, 0.31d, 0.50d, 0.29d, BONE);

        // Per side: temple, a closed nine-point eye rim (its last point repeats the first, so
        // eight segments), socket shadow, two glow layers stacked forward in z, brow, cheekbone,
        // jaw hinge and engravings.
        for (int side : new int[]{-1, 1}) {
            line(out, "head__temple_" + side,
                    point(side * 1.23d, 11.00d, 0.70d), point(side * 1.14d, 10.00d, 0.68d),
                    0.38d, 0.66d, BONE);
            Point[] outerEye = {
                    point(side * 0.28d, 10.76d, 1.07d),
                    point(side * 0.53d, 10.91d, 1.10d),
                    point(side * 0.91d, 10.87d, 1.08d),
                    point(side * 1.15d, 10.66d, 1.03d),
                    point(side * 1.10d, 10.30d, 1.04d),
                    point(side * 0.85d, 10.19d, 1.12d),
                    point(side * 0.44d, 10.24d, 1.12d),
                    point(side * 0.27d, 10.45d, 1.10d),
                    point(side * 0.28d, 10.76d, 1.07d)
            };
            path(out, "head__socket_rim_" + side, outerEye, 0.16d, 0.15d, EDGE);
            block(out, "head__eye_socket_shadow_" + side, side * 0.70d, 10.53d, 0.95d,
                    0.80d, 0.56d, 0.14d, GROOVE);
            block(out, "head__eye_glow_outer_" + side, side * 0.70d, 10.54d, 1.045d,
                    0.61d, 0.42d, 0.040d, EYE);
            block(out, "head__eye_glow_core_" + side, side * 0.70d, 10.56d, 1.072d,
                    0.43d, 0.28d, 0.035d, EYE);
            line(out, "head__brow_" + side, point(side * 0.22d, 10.93d, 1.15d),
                    point(side * 1.13d, 11.07d, 1.04d), 0.19d, 0.22d, BONE);
            path(out, "head__zygomatic_" + side, new Point[]{
                    point(side * 1.19d, 10.30d, 0.92d), point(side * 1.35d, 9.99d, 1.00d),
                    point(side * 1.10d, 9.75d, 1.10d), point(side * 0.91d, 9.72d, 1.17d)
            }, 0.27d, 0.31d, BONE);
            line(out, "head__jaw_hinge_" + side, point(side * 1.15d, 9.95d, 0.29d),
                    point(side * 1.02d, 9.20d, 0.68d), 0.27d, 0.28d, BONE);
            line(out, "head__jaw_cheek_edge_" + side, point(side * 1.25d, 9.97d, 0.90d),
                    point(side * 0.99d, 9.20d, 1.02d), 0.070d, 0.065d, EDGE);
            // Seven short diagonal grooves step outward by 0.062 and up by 0.10 from x 0.80 and y
            // 10.05.
            for (int rune = 0; rune < 7; rune++) {
                double ox = side * (0.80d + rune * 0.062d);
                double oy = 10.05d + rune * 0.10d;
                line(out, "head__temple_engraving_" + side + "_" + rune,
                        point(ox, oy, 1.16d), point(ox + side * 0.21d, oy + 0.19d, 1.12d),
                        0.024d, 0.025d, GROOVE);
            }
        }
        // Four nasal cavity slabs step down 0.105 each and widen from 0.12 to 0.405.
        for (int i = 0; i < 4; i++) {
            block(out, "head__nasal_cavity_" + i, 0.0d, 10.19d - i * 0.105d, 1.052d,
                    0.12d + i * 0.095d, 0.108d, 0.080d, GROOVE);
        }
        line(out, "head__nasal_edge_left", point(-0.08d, 10.28d, 1.10d), point(-0.30d, 9.86d, 1.10d),
                0.045d, 0.050d, EDGE);
        line(out, "head__nasal_edge_right", point(0.08d, 10.28d, 1.10d), point(0.30d, 9.86d, 1.10d),
                0.045d, 0.050d, EDGE);

        // Thirteen jaw points span x from −1.07 to 1.07 in steps of about 0.178. The parabola
        // (x/1.10)² lifts y by up to about 0.11 and pulls z back by up to about 0.21 toward the
        // ends.
        Point[] arch = new Point[13];
        for (int i = 0; i < arch.length; i++) {
            double x = -1.07d + i * 2.14d / 12.0d;
            arch[i] = point(x, 9.19d + 0.12d * Math.pow(x / 1.10d, 2.0d),
                    1.15d - 0.22d * Math.pow(x / 1.10d, 2.0d));
        }
        path(out, "head__mandible_arch", arch, 0.30d, 0.30d, BONE);
        // Upper and lower teeth follow the same parabola, at x = −1.08 + 0.18·i up to 1.08. The
        // lower row is offset 0.025 forward. Every tooth name contains "tooth", so material()
        // gives it 1.
        for (int i = 0; i < 13; i++) {
            double x = -1.08d + i * 0.18d;
            double lift = 0.14d * Math.pow(x / 1.10d, 2.0d);
            double y = 9.76d + lift;
            double z = 1.17d - 0.22d * Math.pow(x / 1.10d, 2.0d);
            block(out, "head__upper_tooth_" + i, x, y, z, 0.155d, 0.245d, 0.22d, EDGE);
            block(out, "head__lower_tooth_" + i, x, 9.43d + lift, z + 0.025d, 0.150d, 0.205d, 0.20d, EDGE);
            // Grooves mark every third upper tooth, i = 0, 3, 6, 9 and 12, so five per jaw.
            if (i % 3 == 0) {
                line(out, "head__tooth_groove_" + i, point(x - 0.055d, 9.74d + lift, z + 0.115d),
                        point(x + 0.050d, 9.73d + lift, z + 0.115d), 0.018d, 0.020d, GROOVE);
            }
        }
        block(out, "head__chin_keel", 0.0d, 9.08d, 0.94d, 0.64d, 0.18d, 0.41d, BONE);

        // Per side: a horn built from four control points, plus three crown sutures.
        for (int side : new int[]{-1, 1}) {
            Point root = point(side * 1.11d, 11.51d, -0.18d);
            Point impact = point(side * 3.00d, 11.84d, -0.34d);
            Point twist = point(side * 2.80d, 13.35d, -0.50d);
            Point hook = point(side * 2.03d, 14.20d, -0.20d);
            Point[] curve = new Point[23];
            double[] widths = new double[curve.length];
            // cubic Bezier through the four horn control points, tapering towards the tip
            for (int i = 0; i < curve.length; i++) {
                double t = i / (double) (curve.length - 1);
                double u = 1.0d - t;
                curve[i] = root.mul(u * u * u).add(impact.mul(3.0d * u * u * t))
                        .add(twist.mul(3.0d * u * t * t)).add(hook.mul(t * t * t));
                // Horn width tapers from 0.645 at the root (t = 0) to 0.025 at the tip (t = 1).
                // Each segment uses the width at its start point.
                widths[i] = 0.62d * Math.pow(1.0d - t, 0.73d) + 0.025d;
            }
            for (int i = 0; i < curve.length - 1; i++) {
                line(out, "head__horn_" + side + "_segment_" + i, curve[i], curve[i + 1],
                        widths[i], widths[i] * 0.88d, BONE);
                // The rim strip is shifted inward in x and forward in z in proportion to the local
                // width, so it follows the horn's front edge as it thins.
                line(out, "head__horn_" + side + "_rim_" + i,
                        curve[i].add(point(-side * widths[i] * 0.19d, 0.02d, widths[i] * 0.41d)),
                        curve[i + 1].add(point(-side * widths[i + 1] * 0.19d, 0.02d,
                                widths[i + 1] * 0.41d)), 0.035d, 0.028d, EDGE);
            }
            for (int i = 0; i < 3; i++) {
                line(out, "head__crown_suture_" + side + "_" + i,
                        point(side * (0.16d + i * 0.18d), 11.58d, 1.00d),
                        point(side * (0.32d + i * 0.18d), 11.12d, 1.035d),
                        0.025d, 0.028d, GROOVE);
            }
        }
        path(out, "head__forehead_suture", new Point[]{
                point(-0.40d, 11.85d, 0.93d), point(-0.46d, 11.59d, 1.00d),
                point(-0.27d, 11.36d, 1.01d), point(-0.35d, 11.17d, 1.02d)
        }, 0.025d, 0.025d, EDGE);
    }

    /**
     * Builds one arm for side 0 (left, "L") or 1 (right, "R"). SusanoPose19522 places the
     * shoulder, fist and elbow. A local frame is then built from the forearm, and bones are laid
     * out along it. The right arm stops after the carpals and hands over to grippingSword; only
     * the left arm builds open fingers and a thumb.
     */
    private static void addArm(List<Box> out, int side, int twistPose, double amount, Point target) {
        String suffix = side == 0 ? "L" : "R";
        double mirror = side == 0 ? -1.0d : 1.0d;
        Point shoulderAnchor = SusanoPose19522.shoulder(side, twistPose, amount);
        Point hand = SusanoPose19522.fist(side, twistPose, amount, target);
        Point elbow = SusanoPose19522.elbow(side, shoulderAnchor, hand);
        Point forward = hand.sub(elbow).unit();
        // side2 is the world x axis with its component along forward removed, then normalised. up
        // is side2 × forward, so the three vectors form the frame that fingers and the forearm
        // bones use.
        Point side2 = point(1.0d, 0.0d, 0.0d).sub(forward.mul(forward.x())).unit();
        Point up = side2.cross(forward).unit();
        String upper = "upper" + suffix + "__";
        String fore = "forearm" + suffix + "__";
        String handName = "hand" + suffix + "__";

        // Twelve chords of a 0.48-radius circle in the world xy plane, set 0.10 forward of the
        // shoulder. This ring does not use the arm frame.
        for (int i = 0; i < 12; i++) {
            double a = i * Math.PI / 6.0d;
            double b = (i + 1) * Math.PI / 6.0d;
            line(out, upper + "shoulder_socket_" + i,
                    shoulderAnchor.add(point(Math.cos(a) * 0.48d, Math.sin(a) * 0.48d, 0.10d)),
                    shoulderAnchor.add(point(Math.cos(b) * 0.48d, Math.sin(b) * 0.48d, 0.10d)),
                    0.20d, 0.48d, BONE);
        }
        // The humerus shaft is trimmed 0.38 from the shoulder and 0.32 from the elbow so it does
        // not overlap the socket and condyle beads.
        Point axis = elbow.sub(shoulderAnchor).unit();
        Point humeralTop = shoulderAnchor.add(axis.mul(0.38d));
        Point humeralBottom = elbow.sub(axis.mul(0.32d));
        line(out, upper + "humerus_shaft", humeralTop, humeralBottom, 0.40d, 0.46d, BONE);
        line(out, upper + "humerus_ridge",
                humeralTop.add(point(mirror * 0.16d, 0.0d, 0.17d)),
                humeralBottom.add(point(mirror * 0.16d, 0.0d, 0.17d)),
                0.065d, 0.070d, EDGE);
        // Four beads at t = 0.10, 0.35, 0.60 and 0.85 along the shaft. Their size 0.48 + |t −
        // 0.5|·0.33 gives about 0.61, 0.53, 0.51 and 0.60, so the bone flares toward both ends.
        for (int i = 0; i < 4; i++) {
            double t = 0.10d + i * 0.25d;
            bead(out, upper + "humerus_flare_" + i, humeralTop.mix(humeralBottom, t),
                    0.48d + Math.abs(t - 0.5d) * 0.33d);
        }
        bead(out, upper + "elbow_condyle", elbow, 0.74d);
        bead(out, fore + "olecranon", elbow.add(forward.mul(0.20d)), 0.57d);

        // The wrist sits 0.42 back from the fist along the forearm. Ulna (i = 0) and radius (i =
        // 1) are offset −0.22 and +0.22 along side2 and end at the wrist.
        Point wrist = hand.sub(forward.mul(0.42d));
        for (int i = 0; i < 2; i++) {
            Point offset = side2.mul(i == 0 ? -0.22d : 0.22d);
            line(out, fore + (i == 0 ? "ulna" : "radius"),
                    elbow.add(forward.mul(0.26d)).add(offset),
                    wrist.add(offset), 0.19d, 0.22d, BONE);
            line(out, fore + "forearm_edge_" + i,
                    elbow.add(forward.mul(0.35d)).add(offset).add(up.mul(0.10d)),
                    wrist.add(offset).add(up.mul(0.10d)), 0.033d, 0.035d, EDGE);
        }
        // Three carpal beads sit across the wrist at −0.25, 0 and +0.25 along side2.
        for (int i = 0; i < 3; i++) {
            bead(out, fore + "carpal_" + i,
                    wrist.add(side2.mul((i - 1) * 0.25d)), 0.25d);
        }

        // The right hand is replaced by a closed grip on the sword, so the finger and thumb code
        // below runs only for side 0.
        if (side == 1) {
            grippingSword(out, hand, SusanoPose19522.bladeDirection(side, twistPose, amount),
                    SusanoPose19522.bladeSide(side, twistPose, amount));
            return;
        }

        // Four metacarpals fan across at side2 offsets −0.51, −0.17, 0.17 and 0.51. Each ends 0.46
        // forward of the fist in a knuckle, where its finger starts.
        for (int i = 0; i < 4; i++) {
            double x = (i - 1.5d) * 0.34d;
            Point mcpStart = hand.add(side2.mul(x)).sub(forward.mul(0.10d));
            Point mcpEnd = hand.add(side2.mul(x * 1.05d)).add(forward.mul(0.46d));
            line(out, handName + "metacarpal_" + i, mcpStart, mcpEnd, 0.20d, 0.24d, BONE);
            bead(out, handName + "knuckle_" + i, mcpEnd, 0.30d);

            // The finger curls by grip(amount) only when twistPose names this side; otherwise it
            // takes a fixed 0.18.
            double curl = side == twistPose ? SusanoPose19522.grip(amount) : 0.18d;
            // Base phalanx lengths: index 0 gets 0.55, 1 gets 0.62, 2 gets 0.59 and 3 gets 0.46.
            double length = i == 1 ? 0.62d : (i == 2 ? 0.59d : (i == 0 ? 0.55d : 0.46d));
            Point joint = mcpEnd;
            double angle = 0.0d;
            for (int p = 0; p < 3; p++) {
                // Bend accumulates 75°, 100° and 75° scaled by curl, and segments shrink to 1,
                // 0.73 and 0.59 of length. With curl 0.18 the cumulative angles are 13.5°, 31.5°
                // and 45°. The direction forward·cos − up·sin turns each segment toward −up.
                angle += Math.toRadians((p == 0 ? 75.0d : (p == 1 ? 100.0d : 75.0d)) * curl);
                Point next = joint.add(forward.mul(Math.cos(angle)).sub(up.mul(Math.sin(angle)))
                        .mul(length * (p == 0 ? 1.0d : (p == 1 ? 0.73d : 0.59d))));
                // Names such as "fingerL01__" make each phalanx its own bone for bone().
                String phalanx = "finger" + suffix + i + p + "__";
                line(out, phalanx + "phalanx", joint, next, 0.20d - p * 0.025d,
                        0.22d - p * 0.020d, BONE);
                line(out, phalanx + "finger_ridge", joint.add(up.mul(0.105d)),
                        next.add(up.mul(0.105d)), 0.033d, 0.026d, EDGE);
                bead(out, phalanx + "joint", joint, 0.245d - p * 0.025d);
                joint = next;
            }
        }
        // Thumb curl uses the same rule as the fingers. The root sits 0.62 along side2 on the side
        // opposite mirror. Its two segments are normalised to lengths 0.53 and 0.42; at curl 0 the
        // tip points straight along forward.
        double thumbCurl = side == twistPose ? SusanoPose19522.grip(amount) : 0.18d;
        Point thumbRoot = hand.sub(side2.mul(mirror * 0.62d)).sub(forward.mul(0.04d));
        Point thumbMid = thumbRoot.add(side2.mul(-mirror * (0.38d - 0.23d * thumbCurl))
                .add(forward.mul(0.36d + 0.05d * thumbCurl)).sub(up.mul(0.16d * thumbCurl))
                .unit().mul(0.53d));
        Point thumbTip = thumbMid.add(forward.mul(1.0d - thumbCurl).add(side2.mul(mirror * thumbCurl))
                .sub(up.mul(0.45d * thumbCurl)).unit().mul(0.42d));
        line(out, "thumb" + suffix + "0__thumb_proximal", thumbRoot, thumbMid, 0.26d, 0.29d, BONE);
        bead(out, "thumb" + suffix + "0__thumb_joint", thumbRoot, 0.34d);
        line(out, "thumb" + suffix + "1__thumb_distal", thumbMid, thumbTip, 0.23d, 0.25d, BONE);
        bead(out, "thumb" + suffix + "1__thumb_knuckle", thumbMid, 0.27d);
    }

    /**
     * Builds the right hand closed around a sword, and the sword itself. blade is the sword's long
     * direction and width its cross direction; normal = width × blade completes the frame. Every
     * sword part is offset along these three vectors from the fist.
     */
    private static void grippingSword(List<Box> out, Point hand, Point blade, Point width) {
        Point normal = width.cross(blade).unit();
        // Four fingers sit at −0.465, −0.155, 0.155 and 0.465 along the blade. Each is a six-point
        // arc of radius 0.28 in the width–normal plane, from −35° to 255° in 58° steps, so it
        // wraps around the hilt.
        for (int i = 0; i < 4; i++) {
            Point base = hand.add(blade.mul((i - 1.5d) * 0.31d));
            Point[] arc = new Point[6];
            for (int p = 0; p < arc.length; p++) {
                double theta = Math.toRadians(-35.0d + p * 58.0d);
                arc[p] = base.add(width.mul(Math.cos(theta) * 0.28d))
                        .add(normal.mul(Math.sin(theta) * 0.28d));
            }
            // Each metacarpal runs from behind the grip (+0.36 width, −0.38 normal) to the arc's
            // first point. Five phalanges and five joint beads follow the arc.
            line(out, "handR__metacarpal_" + i,
                    base.add(width.mul(0.36d)).sub(normal.mul(0.38d)),
                    arc[0], 0.20d, 0.23d, BONE);
            for (int p = 0; p < arc.length - 1; p++) {
                line(out, "fingerR" + i + p + "__closed_phalanx",
                        arc[p], arc[p + 1], 0.16d, 0.19d, BONE);
                bead(out, "fingerR" + i + p + "__joint", arc[p], 0.19d);
            }
        }
        // The thumb is two segments that meet at −0.18 along the blade and −0.34 along the normal,
        // closing over the grip from the other side.
        line(out, "thumbR0__grip", hand.add(blade.mul(-0.43d)).add(width.mul(-0.37d)),
                hand.add(blade.mul(-0.18d)).sub(normal.mul(0.34d)), 0.24d, 0.24d, BONE);
        line(out, "thumbR1__grip", hand.add(blade.mul(-0.18d)).sub(normal.mul(0.34d)),
                hand.add(width.mul(0.20d)).sub(normal.mul(0.24d)), 0.22d, 0.22d, BONE);

        // The crossguard is 0.90 along the blade from the fist. The hilt core runs from −0.83 to
        // the crossguard, and ten grip wraps step from −0.68 by 0.145, each slanted 0.09 along the
        // blade.
        Point crossguard = hand.add(blade.mul(0.90d));
        line(out, "swordR__hilt_core", hand.sub(blade.mul(0.83d)), crossguard,
                0.26d, 0.26d, 0xff571019);
        for (int i = 0; i < 10; i++) {
            Point coil = hand.add(blade.mul(-0.68d + i * 0.145d));
            line(out, "swordR__grip_wrap_" + i, coil.sub(width.mul(0.15d)),
                    coil.add(width.mul(0.15d)).add(blade.mul(0.09d)), 0.065d, 0.30d, 0xffba2635);
        }
        // Pommel bead at −0.92, with a gem from −1.04 to −0.82 along the blade.
        bead(out, "swordR__pommel", hand.sub(blade.mul(0.92d)), 0.39d);
        line(out, "swordR__pommel_gem", hand.sub(blade.mul(1.04d)),
                hand.sub(blade.mul(0.82d)), 0.22d, 0.33d, 0xffff4759);

        line(out, "swordR__guard_center", crossguard.sub(width.mul(0.38d)),
                crossguard.add(width.mul(0.38d)), 0.25d, 0.42d, 0xfff05261);
        // Each guard arm bends in two segments, from 0.30 to 0.83 to 1.12 out along width, rising
        // 0.08 then 0.40 along the blade.
        for (int side : new int[]{-1, 1}) {
            Point a = crossguard.add(width.mul(side * 0.30d));
            Point b = crossguard.add(width.mul(side * 0.83d)).add(blade.mul(0.08d));
            Point c = crossguard.add(width.mul(side * 1.12d)).add(blade.mul(0.40d));
            line(out, "swordR__guard_curve_" + side, a, b, 0.22d, 0.34d, 0xffe22a3b);
            line(out, "swordR__guard_tip_" + side, b, c, 0.17d, 0.28d, 0xffff6675);
        }
        line(out, "swordR__habaki", crossguard, crossguard.add(blade.mul(0.40d)), 0.79d, 0.25d, 0xfffa7480);

        // The blade runs 0.40 to 7.50 along blade from the crossguard, in 12 steps of about 0.59.
        // Each segment keeps the width computed at its start, so the taper is stepped.
        for (int i = 0; i < 12; i++) {
            double a0 = 0.40d + i * 7.10d / 12.0d;
            double a1 = 0.40d + (i + 1) * 7.10d / 12.0d;
            // Width 0.74·(1 − a0/8.10) + 0.06 is about 0.76 at the first segment (a0 = 0.40) and
            // about 0.17 at the last (a0 ≈ 6.91).
            double half = (0.74d * (1.0d - a0 / 8.10d)) + 0.060d;
            Point before = crossguard.add(blade.mul(a0));
            Point after = crossguard.add(blade.mul(a1));
            line(out, "swordR__red_blade_" + i, before, after, half, 0.18d, 0xffd8122d);
            line(out, "swordR__fuller_" + i, before.add(normal.mul(0.105d)), after.add(normal.mul(0.105d)),
                    half * 0.19d, 0.045d, 0xff790d24);
            // Bevel strips sit at ±0.47 of the width on each side. Their far end is pulled in by
            // 0.055 of width so they follow the taper.
            for (int edge : new int[]{-1, 1}) {
                line(out, "swordR__bevel_edge_" + i + "_" + edge,
                        before.add(width.mul(edge * half * 0.47d)),
                        after.add(width.mul(edge * (half - 0.055d) * 0.47d)),
                        0.052d, 0.215d, 0xffff8491);
            }
        }
    }

    /**
     * Returns a new mutable list: the rest body turned by the pose's yaw, then the left arm, then
     * the right arm with its sword. The initial capacity is only a hint.
     */
    public static List<Box> build(int twistPose, double amount, Point target) {
        List<Box> result = new ArrayList<>(BODY.size() + 170);
        double yaw = SusanoPose19522.twist(twistPose, amount);
        // With a negligible yaw the cached BODY boxes are shared as-is; otherwise both endpoints
        // of each box are turned and a new Box is made.
        if (Math.abs(yaw) < 1.0E-12d) {
            result.addAll(BODY);
        } else {
            for (Box box : BODY) {
                result.add(new Box(box.name,
                        SusanoPose19522.turn(box.a, yaw), SusanoPose19522.turn(box.b, yaw),
                        box.width, box.depth, box.color));
            }
        }
        addArm(result, 0, twistPose, amount, target);
        addArm(result, 1, twistPose, amount, target);
        return result;
    }

    /**
     * Returns the text before the first "__". A name without "__" makes indexOf return −1 and
     * substring throw.
     */
    public static String bone(Box box) {
        return box.name.substring(0, box.name.indexOf("__"));
    }

    /**
     * The order of checks decides ties. "eye_glow_core" must come before "eye_glow". Rims, ridges
     * and engravings win over "horn" and "temple", so "head__horn_1_rim_3" is 1 but
     * "head__horn_1_segment_3" is 2. "bridge" is excluded so "head__nasal_bridge" falls through to
     * 0.
     */
    public static int material(Box box) {
        String name = box.name;
        if (name.contains("eye_glow_core")) return 6;
        if (name.contains("eye_glow")) return 5;
        if (name.contains("cavity") || name.contains("shadow") || name.contains("pit")) return 4;
        if (name.startsWith("aura")) return 7;
        if ((name.contains("ridge") && !name.contains("bridge")) || name.contains("rim") || name.contains("edge")
                || name.contains("tooth") || name.contains("groove") || name.contains("engraving")) return 1;
        if (name.contains("horn")) return 2;
        if (name.contains("cranium") || name.contains("forehead") || name.contains("temple")) return 3;
        return 0;
    }

    /**
     * Sword parts and "lightning__core" share tile 62 and other lightning names get 63. Any other
     * box gets material·8 plus a variant chosen from its name's hash. floorMod keeps the variant
     * non-negative: a hash of −13 with material 1 gives 8 + 3 = 11. Aura (material 7) uses six
     * variants, 56..61, so it never reaches 62 or 63.
     */
    public static int tile(Box box) {
        if (box.name.startsWith("sword")) return 62;
        if (box.name.startsWith("lightning__core")) return 62;
        if (box.name.startsWith("lightning")) return 63;
        int material = material(box);
        int variants = material == 7 ? 6 : 8;
        return material * 8 + Math.floorMod(box.name.hashCode(), variants);
    }

    /**
     * Returns eight corners: indices 0–3 around a and 4–7 around b, in the order FACES expects.
     */
    public static double[][] corners(Box box) {
        Box source = BODY_BY_NAME.get(box.name);
        if (source != null) {
            // body boxes only differ from the rest pose by a yaw; rotate the cached corners instead of rebuilding
            Point reference = source.a;
            Point remainder = box.a;
            // An endpoint on the y axis has no XZ angle, so the other endpoint is used to measure
            // the turn.
            if (Math.hypot(reference.x(), reference.z()) < 1.0E-8d) {
                reference = source.b;
                remainder = box.b;
            }
            // The yaw is the change in the XZ-plane angle of one endpoint between the rest box and
            // the given box. It is applied below to the cached corners about the y axis through
            // the origin. A body box passed in unturned yields a yaw of 0.
            double yaw = Math.atan2(remainder.z(), remainder.x()) - Math.atan2(reference.z(), reference.x());
            double[][] raw = BODY_VERTICES.get(box.name);
            double[][] turned = new double[8][3];
            double cos = Math.cos(yaw);
            double sin = Math.sin(yaw);
            for (int i = 0; i < 8; i++) {
                turned[i][0] = raw[i][0] * cos - raw[i][2] * sin;
                turned[i][1] = raw[i][1];
                turned[i][2] = raw[i][0] * sin + raw[i][2] * cos;
            }
            return turned;
        }
        return rawCorners(box);
    }

    /**
     * Builds an orthonormal frame around the segment and offsets each end by ± half width along
     * side and ± half depth along depth.
     */
    private static double[][] rawCorners(Box box) {
        Point a = box.a;
        Point b = box.b;
        Point axis = b.sub(a).unit();
        // The world x axis is the reference unless the segment is almost parallel to it (|axis.x|
        // ≥ 0.98); then z is used, so the projection below does not collapse. For a vertical
        // block, side is +x and depth = y × x = −z.
        Point reference = Math.abs(axis.x()) < 0.98d ? point(1.0d, 0.0d, 0.0d) : point(0.0d, 0.0d, 1.0d);
        Point side = reference.sub(axis.mul(reference.dot(axis))).unit();
        Point depth = axis.cross(side);
        double[][] result = new double[8][3];
        for (int corner = 0; corner < 8; corner++) {
            Point center = corner < 4 ? a : b;
            // Corner index mod 4 selects signs: 0 is (+side, +depth), 1 is (−side, +depth), 2 is
            // (−side, −depth) and 3 is (+side, −depth). Consecutive indices therefore walk around
            // the rectangle.
            double sideSign = corner % 4 == 0 || corner % 4 == 3 ? 1.0d : -1.0d;
            double depthSign = corner % 4 < 2 ? 1.0d : -1.0d;
            Point point = center.add(side.mul(sideSign * box.width * 0.5d))
                    .add(depth.mul(depthSign * box.depth * 0.5d));
            result[corner] = new double[]{point.x(), point.y(), point.z()};
        }
        return result;
    }

    /**
     * Six quads over the corner indices: the cap at a, the cap at b, then four sides. The a cap
     * lists its corners in the reverse of the b cap's order, so the two caps wind oppositely when
     * viewed from one direction along the axis.
     */
    public static final int[][] FACES = {
            {3, 2, 1, 0}, {4, 5, 6, 7}, {1, 5, 4, 0},
            {2, 6, 5, 1}, {3, 7, 6, 2}, {0, 4, 7, 3}
    };

    private SusanoMesh19522() {}
}
