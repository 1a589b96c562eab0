/*
 * Draws a tattoo square on the left arm of an Imu model. For a given geometry instance, surface
 * searches the baked "left_arm" vertices for the highest face pointing mostly along +X and builds
 * four corners on that face as an Anchor. render always draws ThirdEye112 first. The tattoo
 * follows only for a nonzero tattoo tier on a visible entity, using the cached anchor and that
 * bone's pose and normal matrices.
 */
package com.obtevan.demoniclegends.update19841.client;

import com.obtevan.demoniclegends.update19831.client.TattooClient90;
import com.obtevan.demoniclegends.update19852.client.ThirdEye112;
import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.client.ImuGeometry;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Places the tattoo quad on an outward-facing quad of the baked left arm geometry. */
public final class TattooImu101 {
    /**
     * bone is an index into geometry.bones and into the render matrices. points holds the four
     * corners, ordered top-left, bottom-left, bottom-right, top-right in Y/Z, and (nx, ny, nz) is
     * the face normal.
     */
    public record Anchor(int bone, float[][] points, float nx, float ny, float nz) {}
    /**
     * Keyed by geometry instance identity. computeIfAbsent stores nothing when surface returns
     * null, so a geometry without a suitable face is searched again on each render.
     */
    private static final Map<ImuGeometry, Anchor> CACHE = new IdentityHashMap<>();

    public static Anchor surface(ImuGeometry geometry) {
        Anchor best = null;
        float bestScore = -Float.MAX_VALUE;
        // Each quad is 32 floats, 8 per vertex, with position at offsets 0 to 2. The normal is
        // read from the first vertex at offsets 5 to 7.
        for (int bone = 0; bone < geometry.bones.size(); bone++) {
            ImuGeometry.Bone source = geometry.bones.get(bone);
            if (!source.name().equals("left_arm")) continue;
            float[] vertices = source.vertices();
            for (int base = 0; base + 31 < vertices.length; base += 32) {
                float nx = vertices[base + 5], ny = vertices[base + 6], nz = vertices[base + 7];
                if (nx < 0.7F) continue; // Only quads whose normal points mostly along +X.
                // maxX is actually the mean X of the four corners, accumulated a quarter at a
                // time.
                float minY = Float.POSITIVE_INFINITY, minZ = minY, maxY = -minY, maxZ = -minY, maxX = 0F;
                for (int i = 0; i < 4; i++) {
                    int p = base + i * 8; maxX += vertices[p] / 4F;
                    minY = Math.min(minY, vertices[p + 1]); maxY = Math.max(maxY, vertices[p + 1]);
                    minZ = Math.min(minZ, vertices[p + 2]); maxZ = Math.max(maxZ, vertices[p + 2]);
                }
                // Faces under 0.1 in Y or Z extent are rejected, as are faces whose mean X is
                // negative.
                if (maxY - minY < 0.1F || maxZ - minZ < 0.1F || maxX < 0F) continue;
                // Score favours the highest top edge, with mean X as a tiny tie-breaker. Because
                // the test is not "<=", an equal score keeps the earlier face.
                float score = maxY + maxX * 0.001F;
                if (!(score <= bestScore)) {
                    bestScore = score;
                    // Worked example: a face 1 tall and 0.4 wide gives size min(0.45, 0.3) = 0.3,
                    // top = maxY - 0.13, and left = minZ + 0.05, centring the patch along Z.
                    float size = Math.min((maxY - minY) * 0.45F, (maxZ - minZ) * 0.75F);
                    // Square patch just below the top of the quad, centered along Z.
                    float top = maxY - (maxY - minY) * 0.13F;
                    float left = minZ + ((maxZ - minZ) - size) / 2F;
                    float[][] points = {{0F, top, left}, {0F, top - size, left},
                            {0F, top - size, left + size}, {0F, top, left + size}};
                    for (float[] point : points) {
                        // Project onto the quad's plane, then push slightly out along the normal.
                        point[0] = vertices[base] - (ny * (point[1] - vertices[base + 1])
                                + nz * (point[2] - vertices[base + 2])) / nx;
                        point[0] += nx * 0.003F; point[1] += ny * 0.003F; point[2] += nz * 0.003F;
                    }
                    best = new Anchor(bone, points, nx, ny, nz);
                }
            }
        }
        return best;
    }

    public static void render(ImuEntity entity, ImuGeometry geometry, Matrix4f[] bones,
                              Matrix3f[] normals, MultiBufferSource source, int light) {
        // The third-eye pass runs regardless of tier or invisibility.
        ThirdEye112.imu(entity, geometry, bones, normals, source, light);
        int tier = TattooClient90.tier(entity);
        // Tier 0 means no tattoo, and an invisible entity gets none either.
        if (tier == 0 || entity.m_20145_()) return;
        Anchor anchor = CACHE.computeIfAbsent(geometry, TattooImu101::surface);
        if (anchor == null) return;
        VertexConsumer vertices = source.m_6299_(RenderType.m_110458_(
                TattooClient90.texture(tier)));
        for (int i = 0; i < 4; i++) {
            float[] v = anchor.points[i];
            // Corners map to UVs (0,0), (0,1), (1,1), (1,0) in order, drawn in white with no
            // overlay and the given light. Position and normal go through the anchor bone's
            // matrices, so the patch follows the arm.
            vertices.m_252986_(bones[anchor.bone], v[0], v[1], v[2]).m_6122_(255, 255, 255, 255)
                    .m_7421_(i < 2 ? 0F : 1F, i == 0 || i == 3 ? 0F : 1F)
                    .m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                    .m_252939_(normals[anchor.bone], anchor.nx, anchor.ny, anchor.nz).m_5752_();
        }
    }

    private TattooImu101() { }
}
