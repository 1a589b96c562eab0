/*
 * Draws the entity as a stretching rubber arm made of hand-built quads: a chain of square tubes
 * that runs from a start point near the owner through the entity's waypoints and ends in a
 * box-shaped fist. The render override hands everything to renderStretchedRubberArm. That method
 * picks the start point, works out how many segments have grown so far, and then calls
 * renderBeamSegment, renderCornerJoint and renderFistHead for each visible segment. All geometry
 * goes through addQuad and addVertex into one vertex consumer keyed to the rubber-arm texture. The
 * arm reaches its full five segments after ten ticks and needs at least six waypoints.
 */
package com.obtevan.demoniclegends.gear4.client;

import com.obtevan.demoniclegends.gear4.entity.PythonEntity;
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

public class PythonRenderer extends GeoEntityRenderer<PythonEntity> {
    /**
     * Used both by getRenderType and by the buffer the arm geometry is written into, so the model
     * path and the hand-built quads share one texture.
     */
    private static final ResourceLocation RUBBER_ARM_TEXTURE =
            new ResourceLocation("demoniclegends", "textures/entity/gear4/python_rubber_arm.png");

    /**
     * Half the side of each tube's square cross section, giving tubes 0.36 wide; corner joints
     * scale it by 1.08.
     */
    private static final float HALF_WIDTH = 0.18f;

    public PythonRenderer(EntityRendererProvider.Context context) {
        super(context, new PythonModel());
    }

    @Override
    public boolean m_5523_(PythonEntity entity, Frustum camera, double camX, double camY, double camZ) {
        // Returns true whatever the frustum and camera position are, so this check never rejects
        // the entity.
        return true;
    }

    @Override
    public RenderType getRenderType(PythonEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        // Ignores the texture argument and always builds the render type from RUBBER_ARM_TEXTURE.
        return RenderType.m_110473_(RUBBER_ARM_TEXTURE);
    }

    @Override
    public void m_7392_(PythonEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Does not delegate to the superclass, so this override emits only the hand-built arm
        // geometry.
        renderStretchedRubberArm(entity, partialTick, poseStack, bufferSource, packedLight);
    }

    private void renderStretchedRubberArm(PythonEntity entity, float partialTick,
                                          PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        List<Vec3> wp = entity.getWaypoints();
        // The loop reads up to wp.get(segmentIndex + 1), and segmentIndex can reach 4, so indices
        // 0 to 5 must exist; shorter or null lists draw nothing.
        if (wp == null || wp.size() < 6) return;

        Entity owner = entity.getOwner();
        Vec3 handWorld;
        if (owner != null) {
            // Start the arm at the owner's right hand, derived from the eye position and look direction
            Vec3 ownerEye = owner.m_146892_();
            Vec3 look = owner.m_20154_().m_82541_();
            // Fixed world vertical used as the second operand when building the sideways axis from
            // the look vector.
            Vec3 upish = new Vec3(0, 1, 0);
            Vec3 right = look.m_82537_(upish);
            if (right.m_82556_() < 0.001) {
                // Looking straight up or down: fall back to the yaw for the sideways axis
                float ownerYawRad = (float) Math.toRadians(owner.m_146908_());
                // The fallback axis lies in the horizontal plane (y = 0) and is computed from the
                // cosine and sine of the yaw.
                right = new Vec3(-Math.cos(ownerYawRad), 0, -Math.sin(ownerYawRad)).m_82541_();
            } else {
                right = right.m_82541_();
            }
            Vec3 up = right.m_82537_(look).m_82541_();
            // The start point is the owner's point offset by forward along look, lateral along
            // right and vertical along up; the negative vertical drops it 0.20 along the up axis.
            double forward = 0.85;
            double lateral = 0.58;
            double vertical = -0.20;
            handWorld = ownerEye.m_82549_(look.m_82490_(forward))
                    .m_82549_(right.m_82490_(lateral))
                    .m_82549_(up.m_82490_(vertical));
        } else {
            // Without an owner the arm simply starts at the first waypoint.
            handWorld = wp.get(0);
        }

        // The arm extends one segment every two ticks, up to five segments
        float ticksAlive = entity.getTicksAlive() + partialTick;
        // Worked example: ticksAlive 3.4 gives animProgress 1.7, segmentIndex 1 and segProgress
        // 0.7, so segment 0 is whole and segment 1 is drawn 70% long. From ticksAlive 10 on,
        // animProgress stays at 5.
        float animProgress = Math.min(5f, ticksAlive / 2f);
        // Capped at 4 because index 5 would ask for wp.get(6) in the loop.
        int segmentIndex = Math.min(4, (int) animProgress);
        // At full progress the fraction is forced to 1 so the last segment reaches its waypoint
        // exactly.
        float segProgress = (animProgress >= 5f) ? 1.0f : (animProgress - segmentIndex);

        // Paired with the poseStack call at the end of the method.
        poseStack.m_85836_();
        Matrix4f mat = poseStack.m_85850_().m_252922_();
        Matrix3f normalMat = poseStack.m_85850_().m_252943_();
        VertexConsumer vc = bufferSource.m_6299_(RenderType.m_110473_(RUBBER_ARM_TEXTURE));

        // Entity position interpolated by partialTick between the previous and current
        // coordinates; every waypoint below is turned into an offset from it.
        double ex = Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_());
        double ey = Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_());
        double ez = Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_());

        // Used for the fist if every segment turns out shorter than 0.01, so it then points along
        // +Z.
        Vec3 lastDir = new Vec3(0, 0, 1);

        for (int i = 0; i <= segmentIndex; i++) {
            // Only the first segment starts at the computed hand point; later ones start at
            // waypoint i, so waypoint 0 is skipped when an owner exists.
            Vec3 from = (i == 0) ? handWorld : wp.get(i);
            Vec3 to;
            if (i < segmentIndex) {
                to = wp.get(i + 1);
            } else {
                Vec3 target = wp.get(i + 1);
                // The growing segment stops segProgress of the way from its start toward waypoint
                // i + 1.
                to = (animProgress >= 5f) ? target : from.m_82549_(target.m_82546_(from).m_82490_(segProgress));
            }

            float fx0 = (float) (from.f_82479_ - ex);
            float fy0 = (float) (from.f_82480_ - ey);
            float fz0 = (float) (from.f_82481_ - ez);
            float fx1 = (float) (to.f_82479_ - ex);
            float fy1 = (float) (to.f_82480_ - ey);
            float fz1 = (float) (to.f_82481_ - ez);

            Vec3 segDir = renderBeamSegment(vc, mat, normalMat, fx0, fy0, fz0, fx1, fy1, fz1, packedLight);
            // A degenerate segment returns null and leaves the previous direction in place for the
            // fist.
            if (segDir != null) {
                lastDir = segDir;
            }
            // Every segment after the first gets a cube at its start point, covering the bend
            // where it meets the one before.
            if (i > 0 && i <= segmentIndex) {
                renderCornerJoint(vc, mat, normalMat, fx0, fy0, fz0, packedLight);
            }
            // The fist sits at the end of the last drawn segment, which may be partway to its
            // waypoint.
            if (i == segmentIndex) {
                renderFistHead(vc, mat, normalMat, fx1, fy1, fz1,
                        (float) lastDir.f_82479_, (float) lastDir.f_82480_, (float) lastDir.f_82481_, packedLight);
            }
        }

        poseStack.m_85849_();
    }

    /** Draws a square tube between two points and returns its unit direction, or null if too short. */
    private Vec3 renderBeamSegment(VertexConsumer vc, Matrix4f mat, Matrix3f normalMat,
                                   float x0, float y0, float z0, float x1, float y1, float z1,
                                   int packedLight) {
        float dx = x1 - x0, dy = y1 - y0, dz = z1 - z0;
        float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);

        // Segments under 0.01 long are skipped, which also avoids dividing by a near-zero length.
        if (len < 0.01f) return null;

        float ndx = dx / len, ndy = dy / len, ndz = dz / len;

        // The reference axis is world up unless the direction is almost vertical, in which case it
        // is +X, so the cross product below never collapses.
        float rx = (Math.abs(ndy) < 0.99f) ? 0f : 1f;
        float ry = (Math.abs(ndy) < 0.99f) ? 1f : 0f;
        float rz = 0f;

        // rr = direction × reference and p = direction × rr form a square frame. For direction
        // (1,0,0) the reference is (0,1,0), rr is (0,0,1) and p is (0,-1,0).
        float rrx = ndy * rz - ndz * ry;
        float rry = ndz * rx - ndx * rz;
        float rrz = ndx * ry - ndy * rx;
        float rrLen = (float) Math.sqrt(rrx * rrx + rry * rry + rrz * rrz);
        rrx /= rrLen; rry /= rrLen; rrz /= rrLen;

        float px = ndy * rrz - ndz * rry;
        float py = ndz * rrx - ndx * rrz;
        float pz = ndx * rry - ndy * rrx;
        float prLen = (float) Math.sqrt(px * px + py * py + pz * pz);
        px /= prLen; py /= prLen; pz /= prLen;

        float rxw = rrx * HALF_WIDTH, ryw = rry * HALF_WIDTH, rzw = rrz * HALF_WIDTH;
        float pxw = px * HALF_WIDTH, pyw = py * HALF_WIDTH, pzw = pz * HALF_WIDTH;

        // Corners 0 to 3 go around the square in order at both ends, so each quad below joins two
        // neighbouring corners into one side face.
        float a0x = x0 + rxw + pxw, a0y = y0 + ryw + pyw, a0z = z0 + rzw + pzw;
        float a1x = x0 - rxw + pxw, a1y = y0 - ryw + pyw, a1z = z0 - rzw + pzw;
        float a2x = x0 - rxw - pxw, a2y = y0 - ryw - pyw, a2z = z0 - rzw - pzw;
        float a3x = x0 + rxw - pxw, a3y = y0 + ryw - pyw, a3z = z0 + rzw - pzw;

        float b0x = x1 + rxw + pxw, b0y = y1 + ryw + pyw, b0z = z1 + rzw + pzw;
        float b1x = x1 - rxw + pxw, b1y = y1 - ryw + pyw, b1z = z1 - rzw + pzw;
        float b2x = x1 - rxw - pxw, b2y = y1 - ryw - pyw, b2z = z1 - rzw - pzw;
        float b3x = x1 + rxw - pxw, b3y = y1 + ryw - pyw, b3z = z1 + rzw - pzw;

        // Only the four side faces are drawn, each using the whole texture and a flat outward
        // normal; the open ends are covered by joints and the fist.
        addQuad(vc, mat, normalMat, a0x,a0y,a0z, b0x,b0y,b0z, b1x,b1y,b1z, a1x,a1y,a1z, 0,0,1,1, px,py,pz, packedLight);
        addQuad(vc, mat, normalMat, a1x,a1y,a1z, b1x,b1y,b1z, b2x,b2y,b2z, a2x,a2y,a2z, 0,0,1,1, -rrx,-rry,-rrz, packedLight);
        addQuad(vc, mat, normalMat, a2x,a2y,a2z, b2x,b2y,b2z, b3x,b3y,b3z, a3x,a3y,a3z, 0,0,1,1, -px,-py,-pz, packedLight);
        addQuad(vc, mat, normalMat, a3x,a3y,a3z, b3x,b3y,b3z, b0x,b0y,b0z, a0x,a0y,a0z, 0,0,1,1, rrx,rry,rrz, packedLight);

        return new Vec3(ndx, ndy, ndz);
    }

    /** Draws a small cube at a bend so neighbouring segments join without gaps. */
    private void renderCornerJoint(VertexConsumer vc, Matrix4f mat, Matrix3f normalMat,
                                   float cx, float cy, float cz, int packedLight) {
        // Made 8% wider than the tube so the axis-aligned cube encloses tube ends meeting at an
        // angle.
        float hw = HALF_WIDTH * 1.08f;
        float x0 = cx - hw, x1 = cx + hw;
        float y0 = cy - hw, y1 = cy + hw;
        float z0 = cz - hw, z1 = cz + hw;

        // Six faces, each with a fixed axis normal; the cube is not rotated to match the segments.
        addQuad(vc, mat, normalMat, x0,y0,z1, x1,y0,z1, x1,y1,z1, x0,y1,z1, 0,0,1,1, 0,0,1, packedLight);
        addQuad(vc, mat, normalMat, x1,y0,z0, x0,y0,z0, x0,y1,z0, x1,y1,z0, 0,0,1,1, 0,0,-1, packedLight);
        addQuad(vc, mat, normalMat, x0,y0,z0, x0,y0,z1, x0,y1,z1, x0,y1,z0, 0,0,1,1, -1,0,0, packedLight);
        addQuad(vc, mat, normalMat, x1,y0,z1, x1,y0,z0, x1,y1,z0, x1,y1,z1, 0,0,1,1, 1,0,0, packedLight);
        addQuad(vc, mat, normalMat, x0,y1,z1, x1,y1,z1, x1,y1,z0, x0,y1,z0, 0,0,1,1, 0,1,0, packedLight);
        addQuad(vc, mat, normalMat, x0,y0,z0, x1,y0,z0, x1,y0,z1, x0,y0,z1, 0,0,1,1, 0,-1,0, packedLight);
    }

    /** Draws the fist as a box extending from the arm's tip along the last segment direction. */
    private void renderFistHead(VertexConsumer vc, Matrix4f mat, Matrix3f normalMat,
                                float headX, float headY, float headZ,
                                float nx, float ny, float nz, int packedLight) {
        // Uses the same reference-axis choice as the tube frame, based on the fist direction.
        float rx2 = (Math.abs(ny) < 0.99f) ? 0f : 1f;
        float ry2 = (Math.abs(ny) < 0.99f) ? 1f : 0f;
        float rz2 = 0f;
        float fax = ny * rz2 - nz * ry2, fay = nz * rx2 - nx * rz2, faz = nx * ry2 - ny * rx2;
        float faLen = (float) Math.sqrt(fax * fax + fay * fay + faz * faz);
        // Returns without drawing when the frame cannot be normalized.
        if (faLen < 0.001f) return;
        fax /= faLen; fay /= faLen; faz /= faLen;

        // The box is 0.558 across along fa, 0.504 across along the second side axis and 0.55 deep
        // along the direction.
        float HW = 0.279f;
        float rxf = fax * HW, ryf = fay * HW, rzf = faz * HW;
        float pxf = ny * rzf - nz * ryf, pyf = nz * rxf - nx * rzf, pzf = nx * ryf - ny * rxf;
        float pLen = (float) Math.sqrt(pxf * pxf + pyf * pyf + pzf * pzf);
        if (pLen < 0.001f) return;
        float SW = 0.252f;
        float pxfw = pxf / pLen * SW, pyfw = pyf / pLen * SW, pzfw = pzf / pLen * SW;

        float SF = 0.55f;
        // The far face is pushed 0.55 along the direction, so the fist sticks out past the tip
        // instead of being centred on it.
        float fcx = headX + nx * SF, fcy = headY + ny * SF, fcz = headZ + nz * SF;

        float t0x = headX+rxf+pxfw, t0y = headY+ryf+pyfw, t0z = headZ+rzf+pzfw;
        float t1x = headX-rxf+pxfw, t1y = headY-ryf+pyfw, t1z = headZ-rzf+pzfw;
        float t2x = headX-rxf-pxfw, t2y = headY-ryf-pyfw, t2z = headZ-rzf-pzfw;
        float t3x = headX+rxf-pxfw, t3y = headY+ryf-pyfw, t3z = headZ+rzf-pzfw;

        float b0x = fcx+rxf+pxfw, b0y = fcy+ryf+pyfw, b0z = fcz+rzf+pzfw;
        float b1x = fcx-rxf+pxfw, b1y = fcy-ryf+pyfw, b1z = fcz-rzf+pzfw;
        float b2x = fcx-rxf-pxfw, b2y = fcy-ryf-pyfw, b2z = fcz-rzf-pzfw;
        float b3x = fcx+rxf-pxfw, b3y = fcy+ryf-pyfw, b3z = fcz+rzf-pzfw;

        // The far cap faces along the direction and the near cap faces against it; the four sides
        // follow.
        addQuad(vc, mat, normalMat, b0x,b0y,b0z, b1x,b1y,b1z, b2x,b2y,b2z, b3x,b3y,b3z, 0,0,1,1, nx,ny,nz, packedLight);
        addQuad(vc, mat, normalMat, t3x,t3y,t3z, t2x,t2y,t2z, t1x,t1y,t1z, t0x,t0y,t0z, 0,0,1,1, -nx,-ny,-nz, packedLight);
        addQuad(vc, mat, normalMat, t0x,t0y,t0z, b0x,b0y,b0z, b1x,b1y,b1z, t1x,t1y,t1z, 0,0,1,1, pxf/pLen,pyf/pLen,pzf/pLen, packedLight);
        addQuad(vc, mat, normalMat, t1x,t1y,t1z, b1x,b1y,b1z, b2x,b2y,b2z, t2x,t2y,t2z, 0,0,1,1, -fax,-fay,-faz, packedLight);
        addQuad(vc, mat, normalMat, t2x,t2y,t2z, b2x,b2y,b2z, b3x,b3y,b3z, t3x,t3y,t3z, 0,0,1,1, -pxf/pLen,-pyf/pLen,-pzf/pLen, packedLight);
        addQuad(vc, mat, normalMat, t3x,t3y,t3z, b3x,b3y,b3z, b0x,b0y,b0z, t0x,t0y,t0z, 0,0,1,1, fax,fay,faz, packedLight);
    }

    private static void addQuad(VertexConsumer vc, Matrix4f mat, Matrix3f normalMat,
                                float x0, float y0, float z0,
                                float x1, float y1, float z1,
                                float x2, float y2, float z2,
                                float x3, float y3, float z3,
                                float u0, float v0, float u1, float v1,
                                float nx, float ny, float nz,
                                int packedLight) {
        // Corners map to UV (u0,v0), (u1,v0), (u1,v1) and (u0,v1) in that order, and one flat
        // normal is shared by all four.
        addVertex(vc, mat, normalMat, x0, y0, z0, u0, v0, nx, ny, nz, packedLight);
        addVertex(vc, mat, normalMat, x1, y1, z1, u1, v0, nx, ny, nz, packedLight);
        addVertex(vc, mat, normalMat, x2, y2, z2, u1, v1, nx, ny, nz, packedLight);
        addVertex(vc, mat, normalMat, x3, y3, z3, u0, v1, nx, ny, nz, packedLight);
    }

    private static void addVertex(VertexConsumer vc, Matrix4f mat, Matrix3f normalMat,
                                  float x, float y, float z,
                                  float u, float v,
                                  float nx, float ny, float nz,
                                  int packedLight) {
        // Each vertex takes the position through mat, four 255 values, its UV, the overlay
        // constant, packedLight and the normal through normalMat.
        vc.m_252986_(mat, x, y, z)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(packedLight)
                .m_252939_(normalMat, nx, ny, nz)
                .m_5752_();
    }
}
