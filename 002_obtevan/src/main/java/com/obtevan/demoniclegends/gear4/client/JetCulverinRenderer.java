/*
 * Draws an entity's rubber arm from hand-built geometry instead of through the GeckoLib model. The
 * render override hands off to renderStretchedRubberArm, which walks up to five segments of the
 * entity's waypoint list and grows by one segment every two ticks. The first segment starts at a
 * point derived from the owner's eye and facing rather than at the first waypoint. Each segment
 * becomes a square tube, each later waypoint gets a small cube joint, and a box fist caps the tip.
 * All of this geometry goes through addQuad and addVertex into one vertex consumer.
 */
package com.obtevan.demoniclegends.gear4.client;

import com.obtevan.demoniclegends.gear4.entity.JetCulverinEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class JetCulverinRenderer extends GeoEntityRenderer<JetCulverinEntity> {
    /**
     * Used both in getRenderType and when fetching the vertex buffer, so every hand-built face
     * samples this one texture.
     */
    private static final ResourceLocation RUBBER_ARM_TEXTURE =
            new ResourceLocation("demoniclegends", "textures/entity/gear4/python_rubber_arm.png");

    /**
     * Half the side of the square tube, so each segment is 0.36 blocks across. Corner joints use
     * 1.08 times this (about 0.194), while the fist uses its own sizes.
     */
    private static final float HALF_WIDTH = 0.18f;

    public JetCulverinRenderer(EntityRendererProvider.Context ctx) {
        // The model goes to the GeckoLib superclass, but the render override below never calls
        // super, so that path does not draw it.
        super(ctx, new JetCulverinModel());
    }

    @Override
    public boolean m_5523_(JetCulverinEntity entity, Frustum frustum,
                           double camX, double camY, double camZ) {
        // Answers true whatever the frustum and camera position, and ignores every argument.
        return true;
    }

    @Override
    public RenderType getRenderType(JetCulverinEntity animatable, ResourceLocation texture,
                                     MultiBufferSource bufferSource, float partialTick) {
        // Ignores the texture argument and builds the render type from RUBBER_ARM_TEXTURE.
        return RenderType.m_110473_(RUBBER_ARM_TEXTURE);
    }

    @Override
    public void m_7392_(JetCulverinEntity entity, float entityYaw, float partialTick,
                        PoseStack stack, MultiBufferSource bufferSource, int packedLight) {
        // Does not call the superclass version, so the hand-built arm is the only thing this
        // override draws.
        renderStretchedRubberArm(entity, partialTick, stack, bufferSource, packedLight);
    }

    private void renderStretchedRubberArm(JetCulverinEntity entity, float partialTick,
                                           PoseStack stack, MultiBufferSource bufferSource, int light) {
        List<Vec3> waypoints = entity.getWaypoints();
        // Six points are the minimum because the loop reads index i + 1 with i up to 4, so index 5
        // must exist.
        if (waypoints == null || waypoints.size() < 6) return;

        Entity owner = entity.getOwner();
        Vec3 armRoot;

        // With an owner, the root sits 0.85 forward along lookVec, 0.58 toward the negative side
        // of rightVec and 0.20 down along upVec from the eye position. It is recomputed every
        // frame, so it tracks the owner.
        if (owner != null) {
            Vec3 eyePos = owner.m_146892_();
            Vec3 lookVec = owner.m_20154_().m_82541_();
            Vec3 rightVec = lookVec.m_82537_(new Vec3(0, 1, 0));
            // A rightVec below the 0.001 threshold is replaced by the horizontal vector (-cos, 0,
            // -sin) of m_146908_ converted from degrees.
            if (rightVec.m_82556_() < 0.001) {
                float yaw = (float) Math.toRadians(owner.m_146908_());
                rightVec = new Vec3(-Math.cos(yaw), 0, -Math.sin(yaw)).m_82541_();
            } else {
                rightVec = rightVec.m_82541_();
            }
            Vec3 upVec = rightVec.m_82537_(lookVec).m_82541_();
            armRoot = eyePos.m_82549_(lookVec.m_82490_(0.85))
                          .m_82549_(rightVec.m_82490_(-0.58))
                          .m_82549_(upVec.m_82490_(-0.20));
        } else {
            // Without an owner the first stored waypoint is the root. With an owner, that waypoint
            // is never read.
            armRoot = waypoints.get(0);
        }

        // Progress advances one unit every two ticks and caps at 5. Example: ticksAlive 3 and
        // partialTick 0.5 give 1.75, so waysToShow is 1 and partialSegment 0.75. Segment 0 is
        // drawn whole and segment 1 stops 75% of the way to waypoint 2.
        float extendProgress = Math.min(5.0f,
                (entity.getTicksAlive() + partialTick) / 2.0f);

        int waysToShow = Math.min(4, (int) extendProgress);
        // Between 4 and 5, waysToShow is already capped at 4, so the fraction still drives the
        // last segment. From 5 on, partialSegment is 1.
        float partialSegment = extendProgress >= 5.0f ? 1.0f : (extendProgress - waysToShow);

        stack.m_85836_();
        // Both matrices are read once, and nothing before the matching pop changes the stack, so
        // every quad uses the same transform.
        Matrix4f mat = stack.m_85850_().m_252922_();
        Matrix3f normMat = stack.m_85850_().m_252943_();
        VertexConsumer vc = bufferSource
                .m_6299_(RenderType.m_110473_(RUBBER_ARM_TEXTURE));

        // Vertices are placed relative to the entity's interpolated position
        double camX = Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_());
        double camY = Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_());
        double camZ = Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_());

        // Kept for the fist in case every segment was shorter than 0.01 and so gave no direction.
        Vec3 lastDir = new Vec3(0, 0, 1);

        for (int i = 0; i <= waysToShow; i++) {
            // Segment 0 starts at the arm root, and every other segment i starts at waypoint i.
            Vec3 startWay = i == 0 ? armRoot : waypoints.get(i);
            Vec3 endWay;

            if (i < waysToShow) {
                endWay = waypoints.get(i + 1);
            } else {
                Vec3 fullNext = waypoints.get(i + 1);
                // Once fully extended, the tip lands exactly on waypoint i + 1 instead of taking
                // the fractional step.
                if (extendProgress >= 5.0f) {
                    endWay = fullNext;
                } else {
                    // The partial tip is a straight interpolation from startWay toward the next
                    // waypoint by partialSegment.
                    Vec3 segDir = fullNext.m_82546_(startWay);
                    endWay = startWay.m_82549_(segDir.m_82490_(partialSegment));
                }
            }

            // Subtracting in double before the float cast keeps precision when world coordinates
            // are large.
            float x1 = (float)(startWay.f_82479_ - camX);
            float y1 = (float)(startWay.f_82480_ - camY);
            float z1 = (float)(startWay.f_82481_ - camZ);
            float x2 = (float)(endWay.f_82479_ - camX);
            float y2 = (float)(endWay.f_82480_ - camY);
            float z2 = (float)(endWay.f_82481_ - camZ);

            Vec3 dir = renderBeamSegment(vc, mat, normMat, x1, y1, z1, x2, y2, z2, light);
            // A skipped, near-zero segment leaves the previous direction in place.
            if (dir != null) lastDir = dir;

            // Each segment after the first gets a cube at its start point, which it shares with
            // the previous segment, covering where two square tubes meet at an angle.
            if (i > 0 && i <= waysToShow) {
                renderCornerJoint(vc, mat, normMat, x1, y1, z1, light);
            }

            // The fist is drawn once, at the end of the last segment (which may be partial), and
            // faces the latest segment direction.
            if (i == waysToShow) {
                renderFistHead(vc, mat, normMat, x2, y2, z2,
                        (float) lastDir.f_82479_, (float) lastDir.f_82480_, (float) lastDir.f_82481_, light);
            }
        }

        stack.m_85849_();
    }

    /**
     * Normalises the direction and crosses it with world up to get side vector c. It uses world X
     * instead when the direction is within about 8 degrees of vertical. It then crosses again for
     * b, scales both to HALF_WIDTH and emits four side faces with no end caps. It returns the unit
     * direction, or null with nothing drawn for lengths under 0.01.
     */
    private Vec3 renderBeamSegment(VertexConsumer vc, Matrix4f mat, Matrix3f norm,
                                     float x1, float y1, float z1,
                                     float x2, float y2, float z2, int light) {
        float dx = x2 - x1, dy = y2 - y1, dz = z2 - z1;
        float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len < 0.01f) return null;

        float dx_n = dx / len, dy_n = dy / len, dz_n = dz / len;

        // Example: direction (0,0,1) uses up (0,1,0), which gives c = (-0.18,0,0) and b =
        // (0,-0.18,0) after scaling.
        float px = Math.abs(dy_n) < 0.99f ? 0 : 1;
        float py = Math.abs(dy_n) < 0.99f ? 1 : 0;
        float pz = 0;

        float cx = dy_n * pz - dz_n * py;
        float cy = dz_n * px - dx_n * pz;
        float cz = dx_n * py - dy_n * px;
        float cl = (float) Math.sqrt(cx * cx + cy * cy + cz * cz);
        cx = cx / cl * HALF_WIDTH;
        cy = cy / cl * HALF_WIDTH;
        cz = cz / cl * HALF_WIDTH;

        float bx = dy_n * cz - dz_n * cy;
        float by = dz_n * cx - dx_n * cz;
        float bz = dx_n * cy - dy_n * cx;
        float bl = (float) Math.sqrt(bx * bx + by * by + bz * bz);
        bx = bx / bl * HALF_WIDTH;
        by = by / bl * HALF_WIDTH;
        bz = bz / bl * HALF_WIDTH;

        // The corners at each end are centre ± c ± b, in the same order at both ends, so each
        // quad's long edges run along the tube.
        float s1tr_x = x1 + cx + bx, s1tr_y = y1 + cy + by, s1tr_z = z1 + cz + bz;
        float s1tl_x = x1 - cx + bx, s1tl_y = y1 - cy + by, s1tl_z = z1 - cz + bz;
        float s1bl_x = x1 - cx - bx, s1bl_y = y1 - cy - by, s1bl_z = z1 - cz - bz;
        float s1br_x = x1 + cx - bx, s1br_y = y1 + cy - by, s1br_z = z1 + cz - bz;

        float s2tr_x = x2 + cx + bx, s2tr_y = y2 + cy + by, s2tr_z = z2 + cz + bz;
        float s2tl_x = x2 - cx + bx, s2tl_y = y2 - cy + by, s2tl_z = z2 - cz + bz;
        float s2bl_x = x2 - cx - bx, s2bl_y = y2 - cy - by, s2bl_z = z2 - cz - bz;
        float s2br_x = x2 + cx - bx, s2br_y = y2 + cy - by, s2br_z = z2 + cz - bz;

        // Faces follow their outward normals in turn: b, -c, -b, then c.
        addQuad(vc, mat, norm,
                s1tr_x, s1tr_y, s1tr_z, s2tr_x, s2tr_y, s2tr_z,
                s2tl_x, s2tl_y, s2tl_z, s1tl_x, s1tl_y, s1tl_z,
                0, 0, 1, 1, bx, by, bz, light);

        addQuad(vc, mat, norm,
                s1tl_x, s1tl_y, s1tl_z, s2tl_x, s2tl_y, s2tl_z,
                s2bl_x, s2bl_y, s2bl_z, s1bl_x, s1bl_y, s1bl_z,
                0, 0, 1, 1, -cx, -cy, -cz, light);

        addQuad(vc, mat, norm,
                s1bl_x, s1bl_y, s1bl_z, s2bl_x, s2bl_y, s2bl_z,
                s2br_x, s2br_y, s2br_z, s1br_x, s1br_y, s1br_z,
                0, 0, 1, 1, -bx, -by, -bz, light);

        addQuad(vc, mat, norm,
                s1br_x, s1br_y, s1br_z, s2br_x, s2br_y, s2br_z,
                s2tr_x, s2tr_y, s2tr_z, s1tr_x, s1tr_y, s1tr_z,
                0, 0, 1, 1, cx, cy, cz, light);

        return new Vec3(dx_n, dy_n, dz_n);
    }

    /**
     * Draws an axis-aligned cube of half-size 0.1944 around the point. Unlike the tube, it does
     * not turn with the segment, so its six faces carry fixed axis normals.
     */
    private void renderCornerJoint(VertexConsumer vc, Matrix4f mat, Matrix3f norm,
                                     float cx, float cy, float cz, int light) {
        float s = HALF_WIDTH * 1.08f;
        float x1 = cx - s, x2 = cx + s;
        float y1 = cy - s, y2 = cy + s;
        float z1 = cz - s, z2 = cz + s;

        addQuad(vc, mat, norm, x1, y1, z2, x2, y1, z2, x2, y2, z2, x1, y2, z2, 0, 0, 1, 1, 0, 0, 1, light);
        addQuad(vc, mat, norm, x2, y1, z1, x1, y1, z1, x1, y2, z1, x2, y2, z1, 0, 0, 1, 1, 0, 0, -1, light);
        addQuad(vc, mat, norm, x1, y1, z1, x1, y1, z2, x1, y2, z2, x1, y2, z1, 0, 0, 1, 1, -1, 0, 0, light);
        addQuad(vc, mat, norm, x2, y1, z2, x2, y1, z1, x2, y2, z1, x2, y2, z2, 0, 0, 1, 1, 1, 0, 0, light);
        addQuad(vc, mat, norm, x1, y2, z2, x2, y2, z2, x2, y2, z1, x1, y2, z1, 0, 0, 1, 1, 0, 1, 0, light);
        addQuad(vc, mat, norm, x1, y1, z1, x2, y1, z1, x2, y1, z2, x1, y1, z2, 0, 0, 1, 1, 0, -1, 0, light);
    }

    /**
     * Draws a box whose back face is centred on the tip and which reaches 0.55 along the unit
     * direction f. Its cross-section is 0.558 by 0.504 (half-sizes 0.279 along u and 0.252 along
     * v), and u and v come from the same cross-product scheme as the tube. It returns without
     * drawing if either derived vector is near zero.
     */
    private void renderFistHead(VertexConsumer vc, Matrix4f mat, Matrix3f norm,
                                  float cx, float cy, float cz,
                                  float fx, float fy, float fz, int light) {
        float upX = Math.abs(fy) < 0.99f ? 0 : 1;
        float upY = Math.abs(fy) < 0.99f ? 1 : 0;
        float upZ = 0;
        float ux = fy * upZ - fz * upY;
        float uy = fz * upX - fx * upZ;
        float uz = fx * upY - fy * upX;
        float ul = (float) Math.sqrt(ux * ux + uy * uy + uz * uz);
        if (ul < 0.001f) return;

        float hs = 0.279f;
        ux = ux / ul * hs;
        uy = uy / ul * hs;
        uz = uz / ul * hs;

        float vx = fy * uz - fz * uy;
        float vy = fz * ux - fx * uz;
        float vz = fx * uy - fy * ux;
        float vl = (float) Math.sqrt(vx * vx + vy * vy + vz * vz);
        if (vl < 0.001f) return;

        float hp = 0.252f;
        vx = vx / vl * hp;
        vy = vy / vl * hp;
        vz = vz / vl * hp;

        float bz = 0.55f;

        float a1x = cx + ux + vx, a1y = cy + uy + vy, a1z = cz + uz + vz;
        float a2x = cx - ux + vx, a2y = cy - uy + vy, a2z = cz - uz + vz;
        float a3x = cx - ux - vx, a3y = cy - uy - vy, a3z = cz - uz - vz;
        float a4x = cx + ux - vx, a4y = cy + uy - vy, a4z = cz + uz - vz;

        float b1x = cx + fx*bz + ux + vx, b1y = cy + fy*bz + uy + vy, b1z = cz + fz*bz + uz + vz;
        float b2x = cx + fx*bz - ux + vx, b2y = cy + fy*bz - uy + vy, b2z = cz + fz*bz - uz + vz;
        float b3x = cx + fx*bz - ux - vx, b3y = cy + fy*bz - uy - vy, b3z = cz + fz*bz - uz - vz;
        float b4x = cx + fx*bz + ux - vx, b4y = cy + fy*bz + uy - vy, b4z = cz + fz*bz + uz - vz;

        // The front face (b corners) points along f and the back face (a corners) points against
        // it, followed by the four sides.
        addQuad(vc, mat, norm, b1x,b1y,b1z, b2x,b2y,b2z, b3x,b3y,b3z, b4x,b4y,b4z, 0,0,1,1, fx,fy,fz, light);
        addQuad(vc, mat, norm, a4x,a4y,a4z, a3x,a3y,a3z, a2x,a2y,a2z, a1x,a1y,a1z, 0,0,1,1, -fx,-fy,-fz, light);
        addQuad(vc, mat, norm, a1x,a1y,a1z, b1x,b1y,b1z, b2x,b2y,b2z, a2x,a2y,a2z, 0,0,1,1, vx,vy,vz, light);
        addQuad(vc, mat, norm, a2x,a2y,a2z, b2x,b2y,b2z, b3x,b3y,b3z, a3x,a3y,a3z, 0,0,1,1, -ux,-uy,-uz, light);
        addQuad(vc, mat, norm, a3x,a3y,a3z, b3x,b3y,b3z, b4x,b4y,b4z, a4x,a4y,a4z, 0,0,1,1, -vx,-vy,-vz, light);
        addQuad(vc, mat, norm, a4x,a4y,a4z, b4x,b4y,b4z, b1x,b1y,b1z, a1x,a1y,a1z, 0,0,1,1, ux,uy,uz, light);
    }

    /**
     * The normal is rescaled to unit length, so callers can pass half-width vectors directly.
     * Every caller passes 0,0,1,1, so the corners take the texture's four corners in order
     * (u1,v1), (u2,v1), (u2,v2), (u1,v2).
     */
    private static void addQuad(VertexConsumer vc, Matrix4f mat, Matrix3f norm,
                                 float x1, float y1, float z1, float x2, float y2, float z2,
                                 float x3, float y3, float z3, float x4, float y4, float z4,
                                 float u1, float v1, float u2, float v2,
                                 float nx, float ny, float nz, int light) {
        float nl = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        nx /= nl; ny /= nl; nz /= nl;
        addVertex(vc, mat, norm, x1, y1, z1, u1, v1, nx, ny, nz, light);
        addVertex(vc, mat, norm, x2, y2, z2, u2, v1, nx, ny, nz, light);
        addVertex(vc, mat, norm, x3, y3, z3, u2, v2, nx, ny, nz, light);
        addVertex(vc, mat, norm, x4, y4, z4, u1, v2, nx, ny, nz, light);
    }

    /**
     * Each vertex is opaque white, so the texture shows unchanged, and uses
     * OverlayTexture.f_118083_ and the packed light passed into render.
     */
    private static void addVertex(VertexConsumer vc, Matrix4f mat, Matrix3f norm,
                                   float x, float y, float z, float u, float v,
                                   float nx, float ny, float nz, int light) {
        vc.m_252986_(mat, x, y, z)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(norm, nx, ny, nz)
                .m_5752_();
    }
}
