/*
 * Builds effect geometry on the CPU as flat quad lists. Every helper shape (ring, square tube,
 * jagged bolt, latitude-longitude sphere, radiating fractures, tapered tendril) reduces to
 * addQuad, which writes four vertices into a shared Mesh. Positions are stored relative to the
 * mesh origin so they stay small as floats. Once the fixed capacity is reached, further quads are
 * dropped rather than the array growing. The public build entry point hands the packet, raw value
 * and mesh to DavyEffects19522.
 */
package com.obtevan.demoniclegends.davy19519;

import com.obtevan.demoniclegends.update19522.DavyEffects19522;

import java.util.Random;

public final class DavyVfx19519 {
    /**
     * Capacity in quads: four vertices of seven floats each, so 1152 quads take 32256 floats.
     */
    public static final int MAX_QUADS = 1152;

    // Each vertex takes 7 floats: position relative to the origin, then RGBA.
    public static final class Mesh {
        /**
         * used counts floats written, not vertices. ox, oy, oz is read at each write, so changing
         * it midway shifts only later vertices.
         */
        public final float[] vertices = new float[MAX_QUADS * 28]; public int used; public double ox, oy, oz;
        /**
         * Unpacks an ARGB int into RGBA floats in 0..1, e.g. 0x80FF0000 gives 1, 0, 0, 0.502; the
         * unsigned shift keeps alpha non-negative when its top bit is set.
         */
        void v(double x, double y, double z, int color) { if (used + 7 > vertices.length) return; vertices[used++] = (float) (x - ox); vertices[used++] = (float) (y - oy); vertices[used++] = (float) (z - oz); vertices[used++] = ((color >> 16) & 255) / 255F; vertices[used++] = ((color >> 8) & 255) / 255F; vertices[used++] = (color & 255) / 255F; vertices[used++] = ((color >>> 24) & 255) / 255F; }
    }
    private static final double TAU = Math.PI * 2.0;
    /**
     * Clamps alpha to 0..1 and truncates it into the top byte: alpha 0.5 gives 127, so
     * color(0x60754B, 0.5) is 0x7F60754B.
     */
    private static int color(int rgb, double alpha) { int a = (int) (Math.max(0.0, Math.min(1.0, alpha)) * 255.0); return (a << 24) | (rgb & 0xFFFFFF); }
    private static double clamp(double value) { return Math.max(0.0, Math.min(1.0, value)); }
    private static double smooth(double value) { double t = clamp(value); return t * t * (3.0 - 2.0 * t); }

    private static void addQuad(Mesh mesh, double[] a, double[] b, double[] c, double[] d, int color) {
        // Checking for all 28 floats first keeps quads whole; v's own check alone could stop a
        // quad partway.
        if (mesh.used + 28 > mesh.vertices.length) return;
        for (double[] point : new double[][] { a, b, c, d }) mesh.v(point[0], point[1], point[2], color);
    }
    private static double[] point(double x, double y, double z) { return new double[] { x, y, z }; }
    /**
     * Flat annulus of segments quads spanning radius minus width (floored at zero) to radius plus
     * width; axis 0 lies in XZ, 1 in XY, any other value in YZ, and phase turns the start angle.
     */
    private static void ring(Mesh mesh, double cx, double cy, double cz, double radius, double width, int axis, int color, int segments, double phase) {
        for (int i = 0; i < segments; i++) {
            double a0 = phase + TAU * i / segments, a1 = phase + TAU * (i + 1) / segments;
            double r0 = Math.max(0.0, radius - width), r1 = radius + width;
            double[][] p = new double[4][]; double[] rr = { r0, r1, r1, r0 }; double[] aa = { a0, a0, a1, a1 };
            for (int k = 0; k < 4; k++) { double x = Math.cos(aa[k]) * rr[k], z = Math.sin(aa[k]) * rr[k]; p[k] = axis == 0 ? point(cx + x, cy, cz + z) : axis == 1 ? point(cx + x, cy + z, cz) : point(cx, cy + x, cz + z); }
            addQuad(mesh, p[0], p[1], p[2], p[3], color);
        }
    }
    private static void tube(Mesh mesh, double[] a, double[] b, double radius, int color) {
        double dx = b[0] - a[0], dy = b[1] - a[1], dz = b[2] - a[2]; double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len < 0.001) return; double fx = dx / len, fy = dy / len, fz = dz / len;
        // u is the horizontal perpendicular to the direction; for a near-vertical direction it
        // vanishes, so the X axis is used instead.
        double ux = -fz, uy = 0.0, uz = fx; double ul = Math.hypot(ux, uz); if (ul < 0.01) { ux = 1.0; uy = 0.0; uz = 0.0; ul = 1.0; }
        // v is the direction crossed with u, so u and v frame a square cross-section around the
        // axis.
        ux /= ul; uz /= ul; double vx = fy * uz, vy = fz * ux - fx * uz, vz = -fy * ux;
        double[][] first = new double[4][], second = new double[4][];
        for (int i = 0; i < 4; i++) { double sa = (i == 0 || i == 3 ? 1 : -1) * radius, sb = (i < 2 ? 1 : -1) * radius; first[i] = point(a[0] + ux * sa + vx * sb, a[1] + uy * sa + vy * sb, a[2] + uz * sa + vz * sb); second[i] = point(b[0] + ux * sa + vx * sb, b[1] + uy * sa + vy * sb, b[2] + uz * sa + vz * sb); }
        // Four side faces join matching corners at each end; the ends stay open.
        for (int i = 0; i < 4; i++) addQuad(mesh, first[i], first[(i + 1) % 4], second[(i + 1) % 4], second[i], color);
    }

    private static void bolt(Mesh mesh, double[] start, double[] end, double radius, int color, long seed, int segments) {
        Random random = new Random(seed); double[] lastJoint = start;
        for (int i = 1; i <= segments; i++) {
            // The seeded Random redraws the same zigzag for a given seed. Jitter amplitude is
            // sin(t*pi)*3, peaking at 3 mid-bolt and near zero at the end joint; each axis moves
            // within plus or minus half of it.
            double t = (double) i / segments, side = Math.sin(t * Math.PI) * 3.0;
            double[] joint = point(start[0] + (end[0] - start[0]) * t + (random.nextDouble() - 0.5) * side, start[1] + (end[1] - start[1]) * t + (random.nextDouble() - 0.5) * side, start[2] + (end[2] - start[2]) * t + (random.nextDouble() - 0.5) * side);
            tube(mesh, lastJoint, joint, radius, color); lastJoint = joint;
        }
    }
    private static void sphere(Mesh mesh, double cx, double cy, double cz, double radius, int color) {
        int lat = 6, lon = 16;
        for (int la = 0; la < lat; la++) {
            double lower = -Math.PI / 2.0 + Math.PI * la / lat, upper = -Math.PI / 2.0 + Math.PI * (la + 1) / lat;
            for (int lo = 0; lo < lon; lo++) addQuad(mesh, point(cx + Math.cos(lower) * Math.cos(TAU * lo / lon) * radius, cy + Math.sin(lower) * radius, cz + Math.cos(lower) * Math.sin(TAU * lo / lon) * radius), point(cx + Math.cos(upper) * Math.cos(TAU * lo / lon) * radius, cy + Math.sin(upper) * radius, cz + Math.cos(upper) * Math.sin(TAU * lo / lon) * radius), point(cx + Math.cos(upper) * Math.cos(TAU * (lo + 1) / lon) * radius, cy + Math.sin(upper) * radius, cz + Math.cos(upper) * Math.sin(TAU * (lo + 1) / lon) * radius), point(cx + Math.cos(lower) * Math.cos(TAU * (lo + 1) / lon) * radius, cy + Math.sin(lower) * radius, cz + Math.cos(lower) * Math.sin(TAU * (lo + 1) / lon) * radius), color);
        }
    }

    private static void fractures(Mesh mesh, double cx, double cy, double cz, double radius, double yaw, int color, long seed) {
        // Eight spokes 45 degrees apart, five tubes each. yaw scales spoke length and lowers
        // alpha, so yaw 1 reaches radius at alpha 0.65; odd steps lift joints 1.4 above cy.
        for (int i = 0; i < 8; i++) { double angle = i * TAU / 8 + seed * 0.0001; double[] previous = point(cx, cy, cz); for (int s = 1; s <= 5; s++) { double point = radius * s / 5.0 * yaw; double theta = angle + Math.sin(s * 3.2 + i) * 0.12; double[] next = point(cx + Math.cos(theta) * point, cy + (s % 2) * 1.4, cz + Math.sin(theta) * point); tube(mesh, previous, next, 0.32, color(color, 1.0 - yaw * 0.35)); previous = next; } }
    }
    private static void tendril(Mesh mesh, double sx, double sy, double sz, double forward, double side, double yaw, int seed) {
        double[] previous = point(sx, sy, sz);
        // along grows as t squared times 8, so joints bunch near the root. Tube radius falls from
        // 3.42 at t 0.1 to 0.2 at the tip, and even steps add a bead pushed forward by 2.5*(1-t).
        for (int i = 1; i <= 10; i++) { double t = i / 10.0; double along = (t * t) * 8.0; double[] point = point(sx + Math.cos(forward) * along + Math.sin(yaw * 2.0 + seed + t * 3.0) * 2.0 * t, sy + side * t, sz + Math.sin(forward) * along); tube(mesh, previous, point, 3.8 * (1.0 - t) + 0.2, color(i % 3 == 0 ? 0x60754B : 0x243D2D, 0.96)); if (i % 2 == 0) sphere(mesh, point[0] + Math.cos(forward) * 2.5 * (1.0 - t), point[1], point[2] + Math.sin(forward) * 2.5 * (1.0 - t), 0.7 * (1.0 - t) + 0.2, color(0x9DAF79, 0.9)); previous = point; }
    }

    public static void build(VisualPacket19519 p, double raw, Mesh mesh) { DavyEffects19522.build(p, raw, mesh); }

    private DavyVfx19519() {}
}
