/*
 * Takes packed quads of eight floats per vertex (position, two unused slots, normal) and picks the
 * largest quad facing negative z, measured by its x–y bounding box. It then fits an eye rectangle
 * near the top of that quad, lying on its plane. Returns null when no quad qualifies.
 */
package com.obtevan.demoniclegends.update19852.client;

/** Finds the largest front-facing quad and fits an eye rectangle near its top. */
public final class EyeSurface112 {
    public record Surface(float[][] points, float nx, float ny, float nz) {}

    public static Surface find(float[] vertices, int stride) {
        Surface best = null; float area = -1F;
        for (int face = 0; face + stride - 1 < vertices.length; face += stride) {
            float nx = vertices[face + 5], ny = vertices[face + 6], nz = vertices[face + 7];
            // Only quads whose first normal has nz ≤ -0.7 count, which also keeps nz well away
            // from zero for the division below.
            if (nz > -0.7F) continue;
            float minX = Float.POSITIVE_INFINITY, maxX = -minX, minY = minX, maxY = -minX;
            for (int vertex = face; vertex < face + stride; vertex += 8) {
                minX = Math.min(minX, vertices[vertex]); maxX = Math.max(maxX, vertices[vertex]);
                minY = Math.min(minY, vertices[vertex + 1]); maxY = Math.max(maxY, vertices[vertex + 1]);
            }
            float width = maxX - minX, height = maxY - minY;
            if (width <= 0 || height <= 0 || width * height <= area) continue;
            // A width of 10 and height of 8 give an eye width of 3, an eye height of min(1.2,
            // 1.395) = 1.2, and a top edge 0.96 below maxY.
            float eyeWidth = width * 0.30F, eyeHeight = Math.min(height * 0.15F, eyeWidth * 0.465F);
            float centerX = (minX + maxX) / 2F, top = maxY - height * 0.12F;
            float[][] corners = {{centerX + eyeWidth / 2F, top - eyeHeight, 0}, {centerX - eyeWidth / 2F, top - eyeHeight, 0},
                    {centerX - eyeWidth / 2F, top, 0}, {centerX + eyeWidth / 2F, top, 0}};
            for (float[] point : corners) {
                // Solves the plane through the first vertex for z, then nudges each corner 0.002
                // outward along the normal.
                point[2] = vertices[face + 2] - (nx * (point[0] - vertices[face])
                        + ny * (point[1] - vertices[face + 1])) / nz;
                point[0] += nx * 0.002F; point[1] += ny * 0.002F; point[2] += nz * 0.002F;
            }
            best = new Surface(corners, nx, ny, nz);
            area = width * height;
        }
        return best;
    }

    private EyeSurface112() {}
}
