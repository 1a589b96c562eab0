/*
 * Turns shapes into Sink.vertex calls, four per quad, so a sink must read the stream in groups of
 * four. Positions are computed in double and narrowed to float at each call, while colour ints
 * pass through unchanged. No state is kept, and FACES is a constant table read only by cube.
 */
package com.obtevan.demoniclegends.combatvisual;

/** Emits the vertices of simple geometric primitives into a {@link Sink}. */
public final class AnimeGeometry {
    /** Receives one vertex: position, RGB color and alpha. */
    public interface Sink {
        void vertex(float x, float y, float z, int r, int g, int b, float alpha);
    }

    private AnimeGeometry() {
    }

    /**
     * Each row is one cube face. A corner index packs its signs in bits: bit 0 for x, bit 1 for z,
     * bit 2 for y, with a clear bit meaning minus size. Corner 5 (binary 101) is +x, -z, +y.
     */
    private static final int[][] FACES = {
            {0, 1, 3, 2}, {4, 6, 7, 5}, {0, 4, 5, 1},
            {2, 3, 7, 6}, {0, 2, 6, 4}, {1, 5, 7, 3}
    };

    /**
     * Emits the corners in the order given, so the caller sets the winding.
     */
    public static void quad(Sink out, double[] a, double[] b, double[] c, double[] d,
                            int r, int g, int bl, double alpha) {
        point(out, a, r, g, bl, alpha);
        point(out, b, r, g, bl, alpha);
        point(out, c, r, g, bl, alpha);
        point(out, d, r, g, bl, alpha);
    }

    private static void point(Sink out, double[] p, int r, int g, int b, double a) {
        out.vertex((float) p[0], (float) p[1], (float) p[2], r, g, b, (float) a);
    }

    /** Draws an equatorial ring around local +Y and then rotates the completed ring. */
    public static void ring(Sink out, double radius, double height, double width, double tilt,
                            double start, double arc, int r, int g, int b, double alpha) {
        // A near-zero radius or a non-positive alpha yields no vertices at all.
        if (radius <= 0.001 || alpha <= 0.0) {
            return;
        }
        final int segments = 64;
        final double sinTilt = Math.sin(tilt);
        final double cosTilt = Math.cos(tilt);
        // Splits arc into 64 equal steps from start; an arc of 2π gives steps of about 0.098
        // radians.
        final double step = arc / segments;
        for (int i = 0; i < segments; i++) {
            final double a0 = start + step * i;
            final double a1 = start + step * (i + 1);
            final double c0 = Math.cos(a0);
            final double s0 = Math.sin(a0);
            final double c1 = Math.cos(a1);
            final double s1 = Math.sin(a1);
            // Each segment is a quad: the inner edge at a0 then a1, then the outer edge at a1 then
            // a0, so width is half the band thickness.
            ringPoint(out, c0, s0, radius - width, height, sinTilt, cosTilt, r, g, b, alpha);
            ringPoint(out, c1, s1, radius - width, height, sinTilt, cosTilt, r, g, b, alpha);
            ringPoint(out, c1, s1, radius + width, height, sinTilt, cosTilt, r, g, b, alpha);
            ringPoint(out, c0, s0, radius + width, height, sinTilt, cosTilt, r, g, b, alpha);
        }
    }

    private static void ringPoint(Sink out, double c, double s, double radius, double height,
                                  double sinTilt, double cosTilt, int r, int g, int b, double alpha) {
        // The sine part is rotated about the x axis by tilt. Tilt 0 gives a flat ring in the XZ
        // plane at y = height, and tilt π/2 gives a vertical ring in the XY plane, centred on x =
        // z = 0.
        out.vertex((float) (c * radius), (float) (height + s * radius * sinTilt),
                (float) (s * radius * cosTilt), r, g, b, (float) alpha);
    }

    /** Draws a latitude/longitude ellipsoid as quads. */
    public static void sphere(Sink out, double x, double y, double z, double rx, double ry, double rz,
                              int slices, int stacks, int r, int g, int b, double alpha) {
        for (int stack = 0; stack < stacks; stack++) {
            // Latitude runs from -π/2 to π/2 in equal bands; with stacks = 2 the bands are -π/2..0
            // and 0..π/2. At the poles cos v is 0, so those quads collapse to triangles. Zero
            // stacks or slices emit nothing.
            final double v0 = -Math.PI / 2 + Math.PI * stack / stacks;
            final double v1 = -Math.PI / 2 + Math.PI * (stack + 1) / stacks;
            final double cv0 = Math.cos(v0);
            final double sv0 = Math.sin(v0);
            final double cv1 = Math.cos(v1);
            final double sv1 = Math.sin(v1);
            for (int slice = 0; slice < slices; slice++) {
                final double u0 = Math.PI * 2 * slice / slices;
                final double u1 = Math.PI * 2 * (slice + 1) / slices;
                final double cu0 = Math.cos(u0);
                final double su0 = Math.sin(u0);
                final double cu1 = Math.cos(u1);
                final double su1 = Math.sin(u1);
                spherePoint(out, x, y, z, rx, ry, rz, cu0, su0, cv0, sv0, r, g, b, alpha);
                spherePoint(out, x, y, z, rx, ry, rz, cu1, su1, cv0, sv0, r, g, b, alpha);
                spherePoint(out, x, y, z, rx, ry, rz, cu1, su1, cv1, sv1, r, g, b, alpha);
                spherePoint(out, x, y, z, rx, ry, rz, cu0, su0, cv1, sv1, r, g, b, alpha);
            }
        }
    }

    private static void spherePoint(Sink out, double x, double y, double z, double rx, double ry, double rz,
                                    double cu, double su, double cv, double sv,
                                    int r, int g, int b, double alpha) {
        out.vertex((float) (x + cu * cv * rx), (float) (y + sv * ry), (float) (z + su * cv * rz),
                r, g, b, (float) alpha);
    }

    /** Draws a cube of half-size {@code size} centered on (x, y, z) and rotated by {@code yaw}. */
    public static void cube(Sink out, double x, double y, double z, double size, double yaw,
                            int r, int g, int b, double alpha) {
        final double sin = Math.sin(yaw);
        final double cos = Math.cos(yaw);
        for (final int[] face : FACES) {
            for (final int corner : face) {
                // Each call emits 24 vertices. Each local corner is rotated by yaw in the XZ plane
                // before the centre is added, and yaw 0 leaves the cube axis-aligned.
                final double lx = ((corner & 1) == 0 ? -size : size);
                final double lz = ((corner & 2) == 0 ? -size : size);
                final double ly = ((corner & 4) == 0 ? -size : size);
                out.vertex((float) (x + lx * cos - lz * sin), (float) (y + ly),
                        (float) (z + lx * sin + lz * cos), r, g, b, (float) alpha);
            }
        }
    }
}
