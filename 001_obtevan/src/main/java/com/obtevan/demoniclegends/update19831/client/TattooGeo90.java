/*
 * Draws a tattoo on the outer face of a GeckoLib left-arm bone for living entities whose tattoo
 * tier is nonzero. It scans every vertex of the bone's first cube to find that cube's extents,
 * then sizes a square from the cube's depth. It passes the placement, the current pose matrices
 * and the texture for the tier to TattooClient90.upright.
 */
package com.obtevan.demoniclegends.update19831.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Locale;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.LivingEntity;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.cache.object.GeoVertex;
import software.bernie.geckolib.core.animatable.GeoAnimatable;

public final class TattooGeo90 {
    public static void bone(PoseStack stack, GeoAnimatable animatable, GeoBone bone, MultiBufferSource buffer,
                            int light) {
        if (!(animatable instanceof LivingEntity entity) || entity.m_20145_()) return;
        int tier = TattooClient90.tier(entity);
        // Names are lowercased and stripped of underscores, so "left_arm", "LeftArm" and "leftArm"
        // all match "leftarm".
        String name = bone.getName().toLowerCase(Locale.ROOT).replace("_", "");
        if (tier == 0 || !name.equals("leftarm") || bone.isHidden() || bone.getCubes().isEmpty()) return;
        GeoCube cube = bone.getCubes().get(0);
        // Bounding box of the first cube: outer x face, vertical and depth extents
        float x = Float.NEGATIVE_INFINITY, minY = Float.POSITIVE_INFINITY, maxY = Float.NEGATIVE_INFINITY;
        float minZ = Float.POSITIVE_INFINITY, maxZ = Float.NEGATIVE_INFINITY;
        // x keeps only the largest vertex x, which is the face the tattoo is pinned to; null quads
        // are skipped.
        for (GeoQuad quad : cube.quads()) {
            if (quad == null) continue;
            for (GeoVertex vertex : quad.vertices()) {
                var point = vertex.position();
                x = Math.max(x, point.x); minY = Math.min(minY, point.y);
                maxY = Math.max(maxY, point.y); minZ = Math.min(minZ, point.z); maxZ = Math.max(maxZ, point.z);
            }
        }
        // The square is 80% of the cube's depth, so a depth from -2 to 2 gives a size of 3.2. A
        // cube with no vertices leaves the extents infinite and gives a negative size, so nothing
        // is drawn.
        float size = (maxZ - minZ) * 0.80f;
        if (size > 0.0f) {
            // The x offset of 0.002 lifts the quad just off the face. The top sits 10% of the
            // height below maxY and the z start is inset by 10% of the size; with minY 0, maxY 12
            // and size 3.2, y is 12 - 3.2 - 1.2 = 7.6.
            TattooClient90.upright(buffer.m_6299_(RenderType.m_110458_(TattooClient90.texture(tier))), stack.m_85850_().m_252922_(),
                stack.m_85850_().m_252943_(), x + 0.002f, maxY - size - (maxY - minY) * 0.10f, minZ + size * 0.10f,
                size, light);
        }
    }
    private TattooGeo90() {}
}
