/*
 * Draws a tattoo decal on the ImuEntity's left_arm bone, sized and placed from that bone's vertex
 * bounds, with the texture for TattooClient90's tier. The world and normal matrix arrays are
 * indexed in parallel with geometry.bones. Only the first left_arm bone is drawn.
 */
package com.obtevan.demoniclegends.update19838.client;

import com.obtevan.demoniclegends.update19831.client.TattooClient90;
import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.client.ImuGeometry;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public final class TattooImu98 {
    /** Paints the arm tattoo on the left arm geometry. */
    public static void render(ImuEntity imu, ImuGeometry geometry, Matrix4f[] world, Matrix3f[] normal, MultiBufferSource source, int light) {
        // Tier 0 means no tattoo. The m_20145_ check also skips drawing.
        int tier = TattooClient90.tier(imu); if (tier == 0 || imu.m_20145_()) return;
        for (int i = 0; i < geometry.bones.size(); i++) {
            ImuGeometry.Bone bone = geometry.bones.get(i); if (!bone.name().equals("left_arm")) continue;
            // Vertices are read eight floats at a time, with position in the first three. Only the
            // largest X is kept because the decal sits on the bone's +X face.
            float minY = Float.POSITIVE_INFINITY, minZ = minY, maxX = Float.NEGATIVE_INFINITY, maxY = maxX, maxZ = maxX; float[] vertices = bone.vertices();
            for (int j = 0; j < vertices.length; j += 8) {maxX = Math.max(maxX, vertices[j]); minY = Math.min(minY, vertices[j + 1]); maxY = Math.max(maxY, vertices[j + 1]); minZ = Math.min(minZ, vertices[j + 2]); maxZ = Math.max(maxZ, vertices[j + 2]);}
            // The decal is the smaller of 45% of the Y span and 80% of the Z span. A bone with no
            // vertices leaves the spans at negative infinity and fails this test.
            float height = Math.min((maxY - minY) * .45F, (maxZ - minZ) * .8F); if (!(height > 0)) return;
            // The decal sits 0.004 outside the face, 12% of the Y span below the top, and centred
            // in Z. Example: Y 0..10 and Z 0..4 give height 3.2, bottom y 5.6 and z 0.4.
            TattooClient90.upright(source.m_6299_(RenderType.m_110458_(TattooClient90.texture(tier))), world[i], normal[i], maxX + .004F, maxY - height - (maxY - minY) * .12F, minZ + (maxZ - minZ - height) * .5F, height, light); return;
        }
    }
    private TattooImu98() {}
}
