/*
 * Draws a stretchy arm for an OmenCulverinEntity as hand-built textured boxes rather than through
 * the model. Each frame it recomputes a hand point near the owner's eye. It then walks the
 * entity's waypoint list, emitting a square tube per segment, a cube at each interior waypoint and
 * a flattened box at the tip. How many segments appear grows with the entity's tick count, and the
 * last one is stretched by a fraction so the arm extends smoothly between ticks. All geometry is
 * placed relative to the entity's interpolated position and written to a single vertex consumer
 * through addQuad and addVertex.
 */
package com.obtevan.demoniclegends.culverin.client;

import com.obtevan.demoniclegends.culverin.OmenCulverinEntity;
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

public class OmenCulverinRenderer extends GeoEntityRenderer<OmenCulverinEntity> {

    /**
     * Used both by getRenderType and by the consumer fetched in renderStretchedRubberArm, so every
     * quad here samples this one texture whatever texture the caller passes in.
     */
    private static final ResourceLocation RUBBER_ARM_TEXTURE =
            new ResourceLocation("demoniclegends", "textures/entities/python_rubber_arm.png");

    // half-thickness of the rubber arm beam
    private static final float HALF_WIDTH = 0.18f;

    /**
     * The model is handed to the parent, but m_7392_ below never calls super, so that method draws
     * only the hand-built geometry.
     */
    public OmenCulverinRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new OmenCulverinModel());
    }

    @Override
    public boolean m_5523_(OmenCulverinEntity entity, Frustum frustum, double camX, double camY, double camZ) {
        // Returns true for any frustum and camera position, so whatever the caller derives from
        // this result never depends on where the entity sits relative to the view.
        return true;
    }

    @Override
    public RenderType getRenderType(OmenCulverinEntity animatable, ResourceLocation texture,
                                    MultiBufferSource bufferSource, float partialTick) {
        // Ignores the texture argument and always builds the type from RUBBER_ARM_TEXTURE.
        return RenderType.m_110473_(RUBBER_ARM_TEXTURE);
    }

    @Override
    public void m_7392_(OmenCulverinEntity entity, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Replaces the parent's rendering entirely with the arm geometry.
        renderStretchedRubberArm(entity, partialTick, poseStack, bufferSource, packedLight);
    }

    private void renderStretchedRubberArm(OmenCulverinEntity entity, float partialTick,
                                          PoseStack poseStack, MultiBufferSource bufferSource,
                                          int packedLight) {
        List<Vec3> waypoints = entity.getWaypoints();
        // Indices up to 5 are read below once five segments are shown, so the list needs at least
        // six entries; it is only read here, never changed.
        if (waypoints == null || waypoints.size() < 6) return;

        // Re-derive the hand position from the owner's eye so it follows
        // head rotation every frame.
        Entity owner = entity.getOwner();
        Vec3 handPos;
        if (owner != null) {
            Vec3 eyePos = owner.m_146892_();
            Vec3 lookDir = owner.m_20154_().m_82541_();

            // Right vector = lookDir × WorldUp, so it tilts with head pitch.
            Vec3 rawRight = lookDir.m_82537_(new Vec3(0, 1, 0));
            Vec3 right;
            // If lookDir is almost straight up or down, its cross product with world up nearly
            // vanishes (squared length under 0.001). A horizontal right vector is then built from
            // the owner's yaw instead, so a near-zero vector is never normalized.
            if (rawRight.m_82556_() < 0.001) {
                float yawRad = (float) Math.toRadians(owner.m_146908_());
                right = new Vec3(-Math.cos(yawRad), 0, -Math.sin(yawRad)).m_82541_();
            } else {
                right = rawRight.m_82541_();
            }
            // up is perpendicular to both right and lookDir, giving a frame that turns with the
            // head.
            Vec3 up = right.m_82537_(lookDir).m_82541_();

            // Offsets in blocks: 0.85 along lookDir, 0.58 against right and 0.20 against up.
            handPos = eyePos
                    .m_82549_(lookDir.m_82490_(0.85))            // forward
                    .m_82549_(right.m_82490_(-0.58))             // sideways
                    .m_82549_(up.m_82490_(-0.20));               // lower
        } else {
            // Without an owner, the first waypoint stands in for the hand, so segment 0 runs from
            // waypoint 0 to waypoint 1.
            handPos = waypoints.get(0); // fallback to stored position
        }

        // The arm extends by one waypoint segment every 2 ticks, up to 5 segments.
        int ticksAlive = entity.getTicksAlive();

        // Example: ticksAlive 3 and partialTick 0.5 give progress 1.75, so segs is 1 and
        // segFraction is 0.75. Segment 0 is drawn whole, and segment 1 reaches three quarters of
        // the way to waypoint 2. From ticksAlive 10 on, progress clamps at 5.
        float progress = Math.min(5f, (ticksAlive + partialTick) / 2f);
        // segs is the index of the last drawn segment, capped at 4 so waypoints.get(i + 1) reads
        // index 5 at most.
        int segs = Math.min(4, (int) progress);
        // At full extension segs is 4 and progress minus segs would already be 1; forcing 1 keeps
        // the tip exactly on waypoint 5.
        float segFraction = progress >= 5f ? 1f : progress - segs;

        // Paired with m_85849_ at the end; the matrices read next are taken after this call.
        poseStack.m_85836_();
        Matrix4f mat = poseStack.m_85850_().m_252922_();
        Matrix3f normalMat = poseStack.m_85850_().m_252943_();
        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110473_(RUBBER_ARM_TEXTURE));

        // Blends the entity's two position values by partialTick. Subtracting this point from each
        // waypoint below puts the vertices in the frame of the pose the caller hands in.
        double cx = Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_());
        double cy = Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_());
        double cz = Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_());

        // Track beam direction across segments so the fist head can use it
        Vec3 lastDir = new Vec3(0, 0, 1); // fallback

        // Runs segs + 1 times, so between one and five segments are drawn.
        for (int i = 0; i <= segs; i++) {
            Vec3 wp0;
            if (i == 0) {
                // Segment 0 always starts at the recomputed hand point, so waypoint 0 is read only
                // in the no-owner fallback.
                wp0 = handPos;
            } else {
                wp0 = waypoints.get(i);
            }

            Vec3 wp1;
            if (i < segs) {
                // Fully traveled to this segment's next waypoint
                wp1 = waypoints.get(i + 1);
            } else {
                // Currently traveling to waypoint i+1
                Vec3 to = waypoints.get(i + 1);
                // Once progress has clamped to 5, the target waypoint is used directly. Otherwise
                // the end is placed segFraction of the way from wp0 toward it.
                wp1 = (progress >= 5f) ? to : wp0.m_82549_(to.m_82546_(wp0).m_82490_(segFraction));
            }

            float ax = (float) (wp0.f_82479_ - cx);
            float ay = (float) (wp0.f_82480_ - cy);
            float az = (float) (wp0.f_82481_ - cz);
            float bx = (float) (wp1.f_82479_ - cx);
            float by = (float) (wp1.f_82480_ - cy);
            float bz = (float) (wp1.f_82481_ - cz);

            // Capture direction at the end of the last rendered segment
            Vec3 segDir = renderBeamSegment(consumer, mat, normalMat, ax, ay, az, bx, by, bz, packedLight);
            // A segment shorter than 0.01 returns null and draws nothing. The fist then keeps the
            // direction of the last segment that was drawn, or +Z if none was.
            if (segDir != null) lastDir = segDir;

            // Corner joints at every waypoint except the start
            if (i > 0 && i <= segs) {
                // The cube sits on wp0, which is waypoint i, where two tubes meet at an angle.
                // Inside the loop the second test always holds, so only i > 0 decides.
                renderCornerJoint(consumer, mat, normalMat, ax, ay, az, packedLight);
            }

            // Fist head at the end of the last rendered segment
            if (i == segs) {
                // Drawn once, on the final iteration, at the possibly partial end point bx, by,
                // bz.
                renderFistHead(consumer, mat, normalMat, bx, by, bz,
                        (float) lastDir.f_82479_, (float) lastDir.f_82480_, (float) lastDir.f_82481_, packedLight);
            }
        }

        // Restores the pose stack to its state before m_85836_.
        poseStack.m_85849_();
    }

    /**
     * Renders one beam segment.
     * Returns the Vec3 direction of the segment so the caller can orient the fist.
     */
    private Vec3 renderBeamSegment(VertexConsumer consumer, Matrix4f mat, Matrix3f normalMat,
                                   float ax, float ay, float az,
                                   float bx, float by, float bz, int packedLight) {
        float dx = bx - ax, dy = by - ay, dz = bz - az;
        float length = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Degenerate segments emit no quads and return null, which the caller treats as "keep the
        // previous direction".
        if (length < 0.01f) return null;

        float dirX = dx / length, dirY = dy / length, dirZ = dz / length;

        // The reference axis is world up unless the beam is within about 8 degrees of vertical
        // (|dirY| ≥ 0.99). In that case world +X is used so the cross product below does not
        // collapse.
        float refX = Math.abs(dirY) < 0.99f ? 0f : 1f;
        float refY = Math.abs(dirY) < 0.99f ? 1f : 0f;
        float refZ = 0f;

        // side = dir × ref. Example: dir (1,0,0) with ref (0,1,0) gives side (0,0,1), scaled to
        // (0,0,0.18); up = dir × side then becomes (0,-0.18,0).
        float sideX = dirY * refZ - dirZ * refY;
        float sideY = dirZ * refX - dirX * refZ;
        float sideZ = dirX * refY - dirY * refX;
        float sideLen = (float) Math.sqrt(sideX * sideX + sideY * sideY + sideZ * sideZ);
        sideX = sideX / sideLen * HALF_WIDTH;
        sideY = sideY / sideLen * HALF_WIDTH;
        sideZ = sideZ / sideLen * HALF_WIDTH;

        // up is perpendicular to both dir and side, so side and up span the tube's square
        // cross-section.
        float upX = dirY * sideZ - dirZ * sideY;
        float upY = dirZ * sideX - dirX * sideZ;
        float upZ = dirX * sideY - dirY * sideX;
        float upLen = (float) Math.sqrt(upX * upX + upY * upY + upZ * upZ);
        upX = upX / upLen * HALF_WIDTH;
        upY = upY / upLen * HALF_WIDTH;
        upZ = upZ / upLen * HALF_WIDTH;

        // Each end gets four corners at ±side ±up, forming a square 0.36 blocks across.
        float aTR_x = ax + sideX + upX, aTR_y = ay + sideY + upY, aTR_z = az + sideZ + upZ;
        float aTL_x = ax - sideX + upX, aTL_y = ay - sideY + upY, aTL_z = az - sideZ + upZ;
        float aBL_x = ax - sideX - upX, aBL_y = ay - sideY - upY, aBL_z = az - sideZ - upZ;
        float aBR_x = ax + sideX - upX, aBR_y = ay + sideY - upY, aBR_z = az + sideZ - upZ;

        float bTR_x = bx + sideX + upX, bTR_y = by + sideY + upY, bTR_z = bz + sideZ + upZ;
        float bTL_x = bx - sideX + upX, bTL_y = by - sideY + upY, bTL_z = bz - sideZ + upZ;
        float bBL_x = bx - sideX - upX, bBL_y = by - sideY - upY, bBL_z = bz - sideZ - upZ;
        float bBR_x = bx + sideX - upX, bBR_y = by + sideY - upY, bBR_z = bz + sideZ - upZ;

        // Only the four long faces are emitted, with no end caps. Dividing side and up by
        // HALF_WIDTH gives each face a unit normal.
        addQuad(consumer, mat, normalMat, aTR_x, aTR_y, aTR_z, bTR_x, bTR_y, bTR_z, bTL_x, bTL_y, bTL_z, aTL_x, aTL_y, aTL_z, 0, 0, 1, 1, upX / HALF_WIDTH, upY / HALF_WIDTH, upZ / HALF_WIDTH, packedLight);
        addQuad(consumer, mat, normalMat, aTL_x, aTL_y, aTL_z, bTL_x, bTL_y, bTL_z, bBL_x, bBL_y, bBL_z, aBL_x, aBL_y, aBL_z, 0, 0, 1, 1, -sideX / HALF_WIDTH, -sideY / HALF_WIDTH, -sideZ / HALF_WIDTH, packedLight);
        addQuad(consumer, mat, normalMat, aBL_x, aBL_y, aBL_z, bBL_x, bBL_y, bBL_z, bBR_x, bBR_y, bBR_z, aBR_x, aBR_y, aBR_z, 0, 0, 1, 1, -upX / HALF_WIDTH, -upY / HALF_WIDTH, -upZ / HALF_WIDTH, packedLight);
        addQuad(consumer, mat, normalMat, aBR_x, aBR_y, aBR_z, bBR_x, bBR_y, bBR_z, bTR_x, bTR_y, bTR_z, aTR_x, aTR_y, aTR_z, 0, 0, 1, 1, sideX / HALF_WIDTH, sideY / HALF_WIDTH, sideZ / HALF_WIDTH, packedLight);

        // Unit direction of the segment, used by the caller to orient the fist.
        return new Vec3(dirX, dirY, dirZ);
    }

    /**
     * Renders a cube at a corner joint, vertices in local space (camera already subtracted).
     */
    private void renderCornerJoint(VertexConsumer consumer, Matrix4f mat, Matrix3f normalMat,
                                   float cx, float cy, float cz, int packedLight) {
        // Half-size 0.1944 is 1.08 times HALF_WIDTH, so the cube is slightly wider than the tube
        // it joins.
        float s = 0.19440001f;
        float x0 = cx - s, x1 = cx + s;
        float y0 = cy - s, y1 = cy + s;
        float z0 = cz - s, z1 = cz + s;

        // Six axis-aligned faces with outward unit normals, in order +Z, -Z, -X, +X, +Y, -Y.
        addQuad(consumer, mat, normalMat, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1, 0, 0, 1, 1, 0, 0, 1, packedLight);
        addQuad(consumer, mat, normalMat, x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0, 0, 0, 1, 1, 0, 0, -1, packedLight);
        addQuad(consumer, mat, normalMat, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0, 0, 0, 1, 1, -1, 0, 0, packedLight);
        addQuad(consumer, mat, normalMat, x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1, 0, 0, 1, 1, 1, 0, 0, packedLight);
        addQuad(consumer, mat, normalMat, x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0, 0, 0, 1, 1, 0, 1, 0, packedLight);
        addQuad(consumer, mat, normalMat, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1, 0, 0, 1, 1, 0, -1, 0, packedLight);
    }

    /**
     * Renders a 3D fist (rectangular box) at the end of the beam.
     *
     * The back face sits at the beam end; the front face is extended
     * {@code FIST_LENGTH} blocks forward along {@code (fwdX, fwdY, fwdZ)}.
     * H_THICK is smaller than FIST_WIDTH, giving a flatter top-to-bottom profile.
     */
    private void renderFistHead(VertexConsumer consumer, Matrix4f mat, Matrix3f normalMat,
                                float bx, float by, float bz,
                                float fwdX, float fwdY, float fwdZ, int packedLight) {
        // ── Right/left axis ──────────────────────────────────────────────────
        float refX = Math.abs(fwdY) < 0.99f ? 0f : 1f;
        // Uses the same reference-axis choice as renderBeamSegment, so for the same direction the
        // fist's side axis matches the tube's.
        float refZ = 0f;
        float refY = Math.abs(fwdY) < 0.99f ? 1f : 0f;

        float sideX = fwdY * refZ - fwdZ * refY;
        float sideY = fwdZ * refX - fwdX * refZ;
        float sideZ = fwdX * refY - fwdY * refX;
        float sideLen = (float) Math.sqrt(sideX * sideX + sideY * sideY + sideZ * sideZ);
        // Each of these guards skips the fist when its frame would be degenerate, rather than
        // dividing by a near-zero length.
        if (sideLen < 0.001f) return;
        // Half-width 0.279 against the 0.252 half-height of H_THICK makes the box 0.558 by 0.504
        // in cross-section and 0.55 long.
        float FIST_WIDTH = 0.279f;
        sideZ = sideZ / sideLen * FIST_WIDTH;
        sideY = sideY / sideLen * FIST_WIDTH;
        sideX = sideX / sideLen * FIST_WIDTH;

        // ── Up/down axis ─────────────────────────────────────────────────────
        float upX = fwdY * sideZ - fwdZ * sideY;
        float upY = fwdZ * sideX - fwdX * sideZ;
        float upZ = fwdX * sideY - fwdY * sideX;
        float upLen = (float) Math.sqrt(upX * upX + upY * upY + upZ * upZ);
        if (upLen < 0.001f) return;

        float H_THICK = 0.252f;
        upX = upX / upLen * H_THICK;
        upY = upY / upLen * H_THICK;
        upZ = upZ / upLen * H_THICK;

        // ── Forward extension ─────────────────────────────────────────────────
        float FIST_LENGTH = 0.55f;

        // Back face corners at the beam end
        float bTR_x = bx + sideX + upX, bTR_y = by + sideY + upY, bTR_z = bz + sideZ + upZ;
        float bTL_x = bx - sideX + upX, bTL_y = by - sideY + upY, bTL_z = bz - sideZ + upZ;
        float bBL_x = bx - sideX - upX, bBL_y = by - sideY - upY, bBL_z = bz - sideZ - upZ;
        float bBR_x = bx + sideX - upX, bBR_y = by + sideY - upY, bBR_z = bz + sideZ - upZ;

        // Front face corners, pushed forward along the beam direction
        float fx = bx + fwdX * FIST_LENGTH;
        float fy = by + fwdY * FIST_LENGTH;
        float fz = bz + fwdZ * FIST_LENGTH;

        float fTR_x = fx + sideX + upX, fTR_y = fy + sideY + upY, fTR_z = fz + sideZ + upZ;
        float fTL_x = fx - sideX + upX, fTL_y = fy - sideY + upY, fTL_z = fz - sideZ + upZ;
        float fBL_x = fx - sideX - upX, fBL_y = fy - sideY - upY, fBL_z = fz - sideZ - upZ;
        float fBR_x = fx + sideX - upX, fBR_y = fy + sideY - upY, fBR_z = fz + sideZ - upZ;

        // Faces in order: front (+fwd), back (-fwd), then up, -side, -up and +side. Unlike the
        // tube, this box is closed at both ends.
        addQuad(consumer, mat, normalMat, fTR_x, fTR_y, fTR_z, fTL_x, fTL_y, fTL_z, fBL_x, fBL_y, fBL_z, fBR_x, fBR_y, fBR_z, 0, 0, 1, 1, fwdX, fwdY, fwdZ, packedLight);
        addQuad(consumer, mat, normalMat, bBR_x, bBR_y, bBR_z, bBL_x, bBL_y, bBL_z, bTL_x, bTL_y, bTL_z, bTR_x, bTR_y, bTR_z, 0, 0, 1, 1, -fwdX, -fwdY, -fwdZ, packedLight);
        addQuad(consumer, mat, normalMat, bTR_x, bTR_y, bTR_z, fTR_x, fTR_y, fTR_z, fTL_x, fTL_y, fTL_z, bTL_x, bTL_y, bTL_z, 0, 0, 1, 1, upX / H_THICK, upY / H_THICK, upZ / H_THICK, packedLight);
        addQuad(consumer, mat, normalMat, bTL_x, bTL_y, bTL_z, fTL_x, fTL_y, fTL_z, fBL_x, fBL_y, fBL_z, bBL_x, bBL_y, bBL_z, 0, 0, 1, 1, -sideX / FIST_WIDTH, -sideY / FIST_WIDTH, -sideZ / FIST_WIDTH, packedLight);
        addQuad(consumer, mat, normalMat, bBL_x, bBL_y, bBL_z, fBL_x, fBL_y, fBL_z, fBR_x, fBR_y, fBR_z, bBR_x, bBR_y, bBR_z, 0, 0, 1, 1, -upX / H_THICK, -upY / H_THICK, -upZ / H_THICK, packedLight);
        addQuad(consumer, mat, normalMat, bBR_x, bBR_y, bBR_z, fBR_x, fBR_y, fBR_z, fTR_x, fTR_y, fTR_z, bTR_x, bTR_y, bTR_z, 0, 0, 1, 1, sideX / FIST_WIDTH, sideY / FIST_WIDTH, sideZ / FIST_WIDTH, packedLight);
    }

    private static void addQuad(VertexConsumer consumer, Matrix4f mat, Matrix3f normalMat,
                                float v0x, float v0y, float v0z, float v1x, float v1y, float v1z,
                                float v2x, float v2y, float v2z, float v3x, float v3y, float v3z,
                                float u0, float v0, float u1, float v1,
                                float nx, float ny, float nz, int packedLight) {
        // Corners map to texture corners (u0,v0), (u1,v0), (u1,v1), (u0,v1). Every caller passes
        // 0,0,1,1, so each face stretches the whole texture once, however long it is.
        addVertex(consumer, mat, normalMat, v0x, v0y, v0z, u0, v0, nx, ny, nz, packedLight);
        addVertex(consumer, mat, normalMat, v1x, v1y, v1z, u1, v0, nx, ny, nz, packedLight);
        addVertex(consumer, mat, normalMat, v2x, v2y, v2z, u1, v1, nx, ny, nz, packedLight);
        addVertex(consumer, mat, normalMat, v3x, v3y, v3z, u0, v1, nx, ny, nz, packedLight);
    }

    private static void addVertex(VertexConsumer consumer, Matrix4f mat, Matrix3f normalMat,
                                  float x, float y, float z, float u, float v,
                                  float nx, float ny, float nz, int packedLight) {
        // Writes white, fully opaque colour so the texture shows unchanged. Position and normal go
        // through the pose matrices passed in, with the element chain ending in m_5752_.
        consumer.m_252986_(mat, x, y, z)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(packedLight)
                .m_252939_(normalMat, nx, ny, nz)
                .m_5752_();
    }
}
