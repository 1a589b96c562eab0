/*
 * Builds fixed effect meshes (a portal disc with rim bands, rim marks, a cloud funnel and
 * lightning bolts) as flat arrays of positions and colours, and picks a detail step from squared
 * distance. Each public builder fills a private Builder one vertex at a time through point, circle
 * or band, then calls mesh() to copy the boxed lists into a Mesh. Every builder here emits
 * vertices in groups of four, so each group forms one quad.
 */
package com.obtevan.demoniclegends.update19816;

import java.util.ArrayList;

/**
 * Geometry builders for shared effect models.  Vertices are stored as
 * local-space floats plus ARGB colours: three floats per vertex, four
 * vertices per quad.
 */
public final class FxMesh75 {

    private FxMesh75() {}

    /**
     * The vertex count is read from the colour array, with one colour per vertex, while xyz holds
     * three floats per vertex.
     */
    public record Mesh(float[] xyz, int[] color) {
        public int vertices() {
            return color.length;
        }

        public int quads() {
            // Integer division drops any trailing vertices that do not make a full group of four.
            return vertices() / 4;
        }
    }

    private static final class Builder {
        final ArrayList<Float> xyz = new ArrayList<>();
        final ArrayList<Integer> colors = new ArrayList<>();

        void point(double x, double y, double z, int color) {
            xyz.add((float) x);
            xyz.add((float) y);
            xyz.add((float) z);
            colors.add(color);
        }

        /**
         * The angle is in radians around the Y axis, with cos giving x and sin giving z, so angle
         * 0 lies on +X at the given radius.
         */
        void circle(double angle, double radius, double y, int color) {
            point(Math.cos(angle) * radius, y, Math.sin(angle) * radius, color);
        }

        /**
         * Produces steps quads tiling a flat ring centred on radius; for radius 0.985 and width
         * 0.026 the inner edge is 0.972 and the outer edge 0.998.
         */
        void band(double radius, double y, double width, int steps, int color) {
            for (int k = 0; k < steps; k++) {
                double a0 = Math.PI * 2 * k / steps;
                double a1 = Math.PI * 2 * (k + 1) / steps;
                circle(a0, radius - width / 2, y, color);
                circle(a0, radius + width / 2, y, color);
                circle(a1, radius + width / 2, y, color);
                circle(a1, radius - width / 2, y, color);
            }
        }

        /**
         * Copies into primitive arrays so Mesh holds no boxed values; positions.length is three
         * times colors.length.
         */
        Mesh mesh() {
            float[] positions = new float[xyz.size()];
            int[] colors = new int[this.colors.size()];
            for (int i = 0; i < positions.length; i++) {
                positions[i] = xyz.get(i);
            }
            for (int i = 0; i < colors.length; i++) {
                colors[i] = this.colors.get(i);
            }
            return new Mesh(positions, colors);
        }
    }

    /** A flat disc of fan quads (each with a degenerate edge) plus two rim bands. */
    public static Mesh portal(int facets) {
        // Each facet repeats the centre point as its fourth vertex, so the quad collapses into a
        // triangle; zero or negative facets give an empty disc and empty bands.
        Builder b = new Builder();
        for (int k = 0; k < facets; k++) {
            double a0 = Math.PI * 2 * k / facets;
            double a1 = Math.PI * 2 * (k + 1) / facets;
            b.point(0, 0, 0, 0xFF09040E);
            b.circle(a0, 1.00, 0, 0xFF09040E);
            b.circle(a1, 1.00, 0, 0xFF09040E);
            b.point(0, 0, 0, 0xFF09040E);
        }
        // Both rim bands sit slightly above the disc's y of 0, at 0.002 and 0.003.
        b.band(0.985, 0.002, 0.026, facets, 0xC6B34FF0);
        b.band(0.870, 0.003, 0.015, facets, 0x98692A96);
        return b.mesh();
    }

    /** Short marks spaced around the portal rim. */
    public static Mesh portalMarks(int facets) {
        Builder b = new Builder();
        for (int k = 0; k < facets; k++) {
            double a0 = Math.PI * 2 * k / facets;
            // Each mark spans 0.075 radians of arc, running radially from 0.91 to 0.94.
            double a1 = a0 + 0.075;
            double y0 = 0.004;
            double y1 = 0.004;
            b.circle(a0, 0.91, y0, 0xB8E9A1FF);
            b.circle(a0, 0.940, y1, 0xB8E9A1FF);
            b.circle(a1, 0.940, y1, 0xB8E9A1FF);
            b.circle(a1, 0.910, y0, 0xB8E9A1FF);
        }
        return b.mesh();
    }

    /**
     * Cloud funnel: layers of tall box clusters whose radius widens with
     * height, topped by a ring of flatter clouds.
     */
    public static Mesh tornado(int rings, int cloudsPerRing) {
        // For example, rings 10 and cloudsPerRing 12 give 5 layers with 8 clusters per layer, and
        // the floors of 3 and 5 keep small inputs from producing a sparse funnel.
        int layers = Math.max(3, rings / 2);
        int clustersPerLayer = Math.max(5, cloudsPerRing * 2 / 3);
        Builder b = new Builder();
        for (int layer = 0; layer < layers; layer++) {
            double t = (double) layer / layers;
            // The radius grows with the square of t, so with 5 layers it runs from 0.13 at layer 0
            // to 0.642 at layer 4.
            double radius = 0.13 + 0.8 * t * t;
            // Subtracting layer % 3 varies the count per layer (8, 7, 6, 8, 7 in the example
            // above), but the floor of 6 keeps the count at 6 or more.
            int clusters = Math.max(6, clustersPerLayer - layer % 3);
            for (int slot = 0; slot < clusters; slot++) {
                // Adding layer * 0.36 to the slot rotates each layer's clusters so they do not
                // line up vertically.
                double angle = Math.PI * 2 * (slot + layer * 0.36) / clusters;
                // Each box's half-height of 0.55/layers is larger than half the layer spacing of
                // 1/layers, so neighbouring layers overlap.
                cloudTall(b, Math.cos(angle) * radius, (layer + 0.5) / layers,
                        Math.sin(angle) * radius, 0.075 + t * 0.08, 0.55 / layers,
                        0xC5B4BDC4);
            }
        }
        // The cap ring places clustersPerLayer flatter clouds at radius 0.66 and height 1.0, each
        // 0.26 wide with a half-height of 0.091.
        for (int slot = 0; slot < clustersPerLayer; slot++) {
            double angle = Math.PI * 2 * slot / clustersPerLayer;
            cloud(b, Math.cos(angle) * 0.66, 1.0, Math.sin(angle) * 0.66, 0.26, 0xD456626C);
        }
        return b.mesh();
    }

    /** A flattened cluster used as one tornado cloud puff. */
    private static void cloud(Builder b, double x, double y, double z, double s, int color) {
        cloudTall(b, x, y, z, s, s * 0.35, color);
    }

    /** Cluster with independent horizontal/vertical half-extents. */
    private static void cloudTall(Builder b, double x, double y, double z, double sx, double sy,
                                  int color) {
        // Corners 0–3 lie on the z - sx side and 4–7 on the z + sx side; within each side, the
        // first two are at the bottom and the last two at the top.
        double[][] v = {
                {x - sx, y - sy, z - sx}, {x + sx, y - sy, z - sx},
                {x + sx, y + sy, z - sx}, {x - sx, y + sy, z - sx},
                {x - sx, y - sy, z + sx}, {x + sx, y - sy, z + sx},
                {x + sx, y + sy, z + sx}, {x - sx, y + sy, z + sx}
        };
        // These are six faces of four corner indices each, so every call adds 24 vertices: front,
        // back, two sides, top (3,2,6,7) and bottom (4,5,1,0).
        int[][] faces = {
                {0, 1, 2, 3}, {5, 4, 7, 6}, {4, 0, 3, 7},
                {1, 5, 6, 2}, {3, 2, 6, 7}, {4, 5, 1, 0}
        };
        for (int[] face : faces) {
            for (int i : face) b.point(v[i][0], v[i][1], v[i][2], color);
        }
    }

    /** A jagged lightning bolt as a chain of eight segments, each two crossed quads. */
    public static Mesh bolt(int branch) {
        Builder b = new Builder();
        // branch % 3 selects one of three start angles spaced 120° apart on a radius of 0.45 at
        // height 1.0.
        double angle = branch % 3 * Math.PI * 2 / 3;
        double x = Math.cos(angle) * 0.45, y = 1.0, z = Math.sin(angle) * 0.45;
        for (int seg = 1; seg <= 8; seg++) {
            double t = (double) seg / 8;
            // Over the eight segments the path twists 1.8 radians, and the sine and cosine terms
            // add ±0.07 of jitter to a 0.30 radius.
            double segAngle = angle + t * 1.8;
            double nx = Math.cos(segAngle) * (0.30 + 0.07 * Math.sin(seg * 5 + branch));
            // The height falls linearly from 1.0 to 0.10 at segment 8.
            double ny = 1.0 - t * 0.90;
            double nz = Math.sin(segAngle) * (0.30 + 0.07 * Math.cos(seg * 3 + branch));
            double w = 0.020;
            // The first quad is widened along x and the second along z, so each segment shows
            // width from both directions, giving 16 quads and 64 vertices in total.
            b.point(x - w, y, z, 0xFFE2F6FF);
            b.point(nx - w, ny, nz, 0xFFE2F6FF);
            b.point(nx + w, ny, nz, 0xFF81CDFF);
            b.point(x + w, y, z, 0xFF81CDFF);
            b.point(x, y, z - w, 0xFFFFFFFF);
            b.point(nx, ny, nz - w, 0xFFFFFFFF);
            b.point(nx, ny, nz + w, 0xFF59AFFF);
            b.point(x, y, z + w, 0xFF59AFFF);
            // The segment's end becomes the next segment's start, so the chain stays connected.
            x = nx;
            y = ny;
            z = nz;
        }
        return b.mesh();
    }

    /**
     * Level-of-detail step selection from squared distance: 0 below
     * 40 blocks, 1 below 80, 2 beyond.
     */
    public static int detail(double distanceSquared) {
        // 1600 is 40 squared and 6400 is 80 squared, which lets callers skip a square root.
        return distanceSquared < 1600 ? 0 : distanceSquared < 6400 ? 1 : 2;
    }
}
