/*
 * Generates flat-coloured geometry as streams of vertices handed to a Sink callback, four per
 * quad, so callers can feed any vertex buffer. quad writes four given points, while ring, sphere
 * and cube compute theirs from a few parameters and emit one quad per strip segment,
 * latitude-longitude cell or cube face. No state is kept between calls, and every vertex of a call
 * carries the same colour and an alpha converted to float.
 */
package com.obtevan.demoniclegends.combatvisual;

public final class AnimeGeometry {
    /**
     * Receives vertices in emission order, and each consecutive group of four forms one quad.
     */
    public interface Sink {
        void vertex(float x, float y, float z, int red, int green, int blue, float alpha);
    }

    /**
     * Corner indices for each cube face in winding order; for example {0, 1, 3, 2} holds the
     * corners with bit 4 clear, which is the face at y - half.
     */
    private static final int[][] FACES = {
            {0, 1, 3, 2}, {4, 6, 7, 5}, {0, 4, 5, 1},
            {2, 3, 7, 6}, {0, 2, 6, 4}, {1, 5, 7, 3}
    };

    public static void quad(Sink sink, double[] a, double[] b, double[] c, double[] d,
                            int red, int green, int blue, double alpha) {
        point(sink, a, red, green, blue, alpha);
        point(sink, b, red, green, blue, alpha);
        point(sink, c, red, green, blue, alpha);
        point(sink, d, red, green, blue, alpha);
    }

    private static void point(Sink sink, double[] value, int red, int green, int blue, double alpha) {
        sink.vertex((float) value[0], (float) value[1], (float) value[2], red, green, blue, (float) alpha);
    }

    /**
     * Draws an annulus of 64 quads from radius - half to radius + half over sweep radians from
     * start, in a plane at height vertical tilted by roll about the X axis. A roll of 0 keeps it
     * flat in XZ and a roll of π/2 stands it in XY. With a sweep of 2π each segment spans about
     * 0.098 rad.
     */
    public static void ring(Sink sink, double radius, double vertical, double half, double roll, double start,
                            double sweep, int red, int green, int blue, double alpha) {
        // Nothing is emitted for a near-zero radius or an invisible alpha.
        if (radius <= 0.001 || alpha <= 0.0) return;
        double sine = Math.sin(roll);
        double cosine = Math.cos(roll);
        double step = sweep / 64.0;
        for (int index = 0; index < 64; index++) {
            double angleA = start + step * index;
            double angleB = start + step * (index + 1);
            double cosA = Math.cos(angleA);
            double sinA = Math.sin(angleA);
            double cosB = Math.cos(angleB);
            double sinB = Math.sin(angleB);
            // Inner A, inner B, outer B, outer A walks the segment's edge in a loop, so the four
            // points form one quad.
            ringPoint(sink, cosA, sinA, radius - half, vertical, sine, cosine, red, green, blue, alpha);
            ringPoint(sink, cosB, sinB, radius - half, vertical, sine, cosine, red, green, blue, alpha);
            ringPoint(sink, cosB, sinB, radius + half, vertical, sine, cosine, red, green, blue, alpha);
            ringPoint(sink, cosA, sinA, radius + half, vertical, sine, cosine, red, green, blue, alpha);
        }
    }

    private static void ringPoint(Sink sink, double cosine, double sine, double distance, double vertical,
                                  double rollSine, double rollCosine, int red, int green, int blue, double alpha) {
        sink.vertex((float) (cosine * distance), (float) (vertical + sine * distance * rollSine),
                (float) (sine * distance * rollCosine), red, green, blue, (float) alpha);
    }

    public static void sphere(Sink sink, double x, double y, double z, double xRadius, double yRadius,
                              double zRadius, int lonSegments, int latSegments, int red, int green, int blue,
                              double alpha) {
        // Latitude runs from -π/2 at the bottom to π/2 at the top in latSegments bands, and
        // longitude goes round the full circle; zero segments emit nothing. With latSegments 2 the
        // bands are -π/2 to 0 and 0 to π/2. Cells that touch a pole have two coinciding vertices
        // because the cosine there is zero.
        for (int lat = 0; lat < latSegments; lat++) {
            double latA = -Math.PI / 2 + Math.PI * lat / latSegments;
            double latB = -Math.PI / 2 + Math.PI * (lat + 1) / latSegments;
            double cosA = Math.cos(latA);
            double sinA = Math.sin(latA);
            double cosB = Math.cos(latB);
            double sinB = Math.sin(latB);
            for (int lon = 0; lon < lonSegments; lon++) {
                double lonA = 2 * Math.PI * lon / lonSegments;
                double lonB = 2 * Math.PI * (lon + 1) / lonSegments;
                double cosLonA = Math.cos(lonA);
                double sinLonA = Math.sin(lonA);
                double cosLonB = Math.cos(lonB);
                double sinLonB = Math.sin(lonB);
                spherePoint(sink, x, y, z, xRadius, yRadius, zRadius, cosLonA, sinLonA, cosA, sinA, red, green, blue, alpha);
                spherePoint(sink, x, y, z, xRadius, yRadius, zRadius, cosLonB, sinLonB, cosA, sinA, red, green, blue, alpha);
                spherePoint(sink, x, y, z, xRadius, yRadius, zRadius, cosLonB, sinLonB, cosB, sinB, red, green, blue, alpha);
                spherePoint(sink, x, y, z, xRadius, yRadius, zRadius, cosLonA, sinLonA, cosB, sinB, red, green, blue, alpha);
            }
        }
    }

    private static void spherePoint(Sink sink, double x, double y, double z, double xRadius,
                                    double yRadius, double zRadius, double cosLonA, double sinLonA,
                                    double cosA, double sinA, int red, int green, int blue, double alpha) {
        // Separate radii per axis make an ellipsoid centred at (x, y, z).
        sink.vertex((float) (x + cosLonA * cosA * xRadius), (float) (y + sinA * yRadius),
                (float) (z + sinLonA * cosA * zRadius), red, green, blue, (float) alpha);
    }

    /**
     * Emits 24 vertices, six faces of four, for a cube of side 2 * half centred at (x, y, z) and
     * turned by rotation radians about the vertical axis.
     */
    public static void cube(Sink sink, double x, double y, double z, double half, double rotation,
                            int red, int green, int blue, double alpha) {
        double sine = Math.sin(rotation);
        double cosine = Math.cos(rotation);
        for (int[] face : FACES) {
            for (int vertex : face) {
                double dx = ((vertex & 1) == 0 ? -1 : 1) * half;
                double dy = ((vertex & 2) == 0 ? -1 : 1) * half;
                double dz = ((vertex & 4) == 0 ? -1 : 1) * half;
                // Bits 1 and 2 span the rotated horizontal plane, bit 4 is the vertical offset
                sink.vertex((float) (x + dx * cosine - dy * sine), (float) (y + dz),
                        (float) (z + dx * sine + dy * cosine), red, green, blue, (float) alpha);
            }
        }
    }

    private AnimeGeometry() {
    }
}
