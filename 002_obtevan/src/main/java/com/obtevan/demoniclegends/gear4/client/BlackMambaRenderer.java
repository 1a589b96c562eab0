/*
 * Draws BlackMamba arms as textured boxes built vertex by vertex. The render pass reads the
 * entity's active arms and grows each into a chain of four segments over eight ticks. The first
 * segment starts at a point beside the owner's eye and later ones follow the arm's waypoints.
 * Cubes cover the interior corners and a larger box marks the tip. All arms share one vertex
 * consumer and the pose matrices read after a single push.
 */
package com.obtevan.demoniclegends.gear4.client;

import com.obtevan.demoniclegends.gear4.entity.BlackMambaEntity;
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

public class BlackMambaRenderer extends GeoEntityRenderer<BlackMambaEntity> {

	/**
	 * This texture is used both by getRenderType and by the render pass, and every face drawn here
	 * maps it over the full 0 to 1 UV range.
	 */
	private static final ResourceLocation RUBBER_ARM_TEXTURE =
			new ResourceLocation("demoniclegends", "textures/entity/gear4/python_rubber_arm.png");

	// Half the width of the arm beam's square cross-section.
	private static final float HALF_WIDTH = 0.16F;

	public BlackMambaRenderer(EntityRendererProvider.Context context) {
		super(context, new BlackMambaModel());
	}

	/**
	 * Returns true for any frustum and camera, so arms that reach far from the entity's own
	 * position are not culled against it.
	 */
	@Override
	public boolean m_5523_(BlackMambaEntity entity, Frustum frustum, double camX, double camY, double camZ) {
		return true;
	}

	/**
	 * Ignores the texture argument and builds the render type from RUBBER_ARM_TEXTURE, the same
	 * type the render pass asks the buffer for.
	 */
	@Override
	public RenderType getRenderType(BlackMambaEntity animatable,
									ResourceLocation texture,
									MultiBufferSource bufferSource,
									float partialTick) {
		return RenderType.m_110473_(RUBBER_ARM_TEXTURE);
	}

	/**
	 * Gathers the drawing state once (matrices, one vertex consumer, the entity's position for
	 * this frame, the owner and the tick count), then passes each arm to renderMambaArm.
	 */
	@Override
	public void m_7392_(BlackMambaEntity entity, float entityYaw, float partialTicks,
									  PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {

		List<BlackMambaEntity.MambaArm> arms = entity.getActiveArms();
		// A null or empty arm list returns before the push, so no pose is left unpopped.
		if (arms == null || arms.isEmpty()) return;

		// The push and the matching pop at the end bracket the matrix reads; no transform is
		// applied between them, so the matrices are the pose as the caller set it.
		poseStack.m_85836_();
		Matrix4f matrix = poseStack.m_85850_().m_252922_();
		Matrix3f normalMatrix = poseStack.m_85850_().m_252943_();

		VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110473_(RUBBER_ARM_TEXTURE));

		// Waypoints are in world coordinates and are drawn as offsets from this partial-tick
		// position of the entity, which is where the caller's pose places the entity's origin.
		double camX = Mth.m_14139_(partialTicks, entity.f_19854_, entity.m_20185_());
		double camY = Mth.m_14139_(partialTicks, entity.f_19855_, entity.m_20186_());
		double camZ = Mth.m_14139_(partialTicks, entity.f_19856_, entity.m_20189_());

		// The owner may be null, in which case renderMambaArm starts the first segment at waypoint
		// 0 instead of beside the owner's eye.
		Entity player = entity.getOwner();

		// Read once so that all arms time their animation from the same tick, each offset by its
		// own launchTick.
		int ticksAlive = entity.getTicksAlive();
		for (BlackMambaEntity.MambaArm arm : arms) {
			renderMambaArm(arm, player, ticksAlive, partialTicks, consumer, matrix, normalMatrix, camX, camY, camZ, packedLight);
		}

		poseStack.m_85849_();
	}

	/**
	 * Draws one arm as up to four beams plus joints and a fist box. The arm's age is ticksAlive
	 * minus launchTick plus partialTicks, and one segment extends every 1.5 ticks, so the arm is
	 * fully out at tick 6 and stays visible until tick 8. For example, an age of 4 gives
	 * segsProgress 2.67, fullSegments 2 and finalSegFrac 0.67: segments 0 and 1 are drawn whole,
	 * segment 2 stops two thirds of the way from waypoint 2 toward waypoint 3, and the fist sits
	 * at that tip.
	 */
	private void renderMambaArm(BlackMambaEntity.MambaArm arm, Entity player, int ticksAlive, float partialTicks,
								VertexConsumer consumer, Matrix4f matrix, Matrix3f normalMatrix,
								double camX, double camY, double camZ, int packedLight) {
		// Five waypoints are needed because the four segments read indices 0 to 4; shorter lists
		// draw nothing.
		if (arm.waypoints == null || arm.waypoints.size() < 5) return;

		int totalSegments = 4;
		float totalTicks = 8.0f;
		float animTicks = ticksAlive - arm.launchTick + partialTicks;
		// Nothing is drawn before the launch tick or from tick 8 on.
		if (animTicks < 0 || animTicks >= totalTicks) return;

		float segsProgress = Math.min((float) totalSegments, animTicks / 1.5f);
		// Capping at 3 keeps the waypoint index i + 1 inside 0 to 4 once segsProgress reaches 4.
		int fullSegments = Math.min(totalSegments - 1, (int) segsProgress);
		// At full extension the fraction is forced to 1; otherwise it is the fractional part, so
		// 2.67 gives 0.67.
		float finalSegFrac = segsProgress >= totalSegments ? 1.0f : (segsProgress - fullSegments);

		// Direction used for the fist when no segment is long enough to supply one: travelDir if
		// set, otherwise +Z. Each drawn segment replaces it, so the fist follows the last
		// non-degenerate beam.
		Vec3 lastForward = arm.travelDir != null ? arm.travelDir : new Vec3(0, 0, 1);

		double side = arm.isLeft ? -1.0 : 1.0;
		Vec3 lastStart;
		// With an owner, the base point lies 0.28 along forward, 0.58 along right (negated for a
		// left arm) and 0.03 along realUp from player.m_146892_(), and it replaces waypoint 0 as
		// the first segment's start.
		if (player != null) {
			Vec3 playerEye = player.m_146892_();
			Vec3 forward = player.m_20154_().m_82541_();
			Vec3 up = new Vec3(0, 1, 0);
			Vec3 right = forward.m_82537_(up);
			// When right's m_82556_ is below 0.001, right is rebuilt from the yaw, taken in
			// degrees, as (-cos, 0, -sin), which gives (-1, 0, 0) at yaw 0.
			if (right.m_82556_() < 0.001) {
				float yaw = (float) Math.toRadians(player.m_146908_());
				right = new Vec3(-Math.cos(yaw), 0, -Math.sin(yaw)).m_82541_();
			} else {
				right = right.m_82541_();
			}
			Vec3 realUp = right.m_82537_(forward).m_82541_();
			lastStart = playerEye
				.m_82549_(forward.m_82490_(0.28))
				.m_82549_(right.m_82490_(side * 0.58))
				.m_82549_(realUp.m_82490_(0.03));
		} else {
			lastStart = arm.waypoints.get(0);
		}

		// Segment i runs from its start (the base point for i = 0, otherwise waypoint i) to
		// waypoint i + 1, except the last drawn segment, which may stop short.
		for (int i = 0; i <= fullSegments; i++) {
			Vec3 s;
			if (i == 0) {
				s = lastStart;
			} else {
				s = arm.waypoints.get(i);
			}

			Vec3 e;
			if (i < fullSegments) {
				e = arm.waypoints.get(i + 1);
			} else {
				Vec3 nextWp = arm.waypoints.get(i + 1);
				if (segsProgress >= totalSegments) {
					e = nextWp;
				} else {
					// The partial last segment ends finalSegFrac of the way from s to the next
					// waypoint.
					e = s.m_82549_(nextWp.m_82546_(s).m_82490_(finalSegFrac));
				}
			}

			// Both ends become float offsets from the entity's frame position before the quads are
			// built.
			float sx = (float) (s.f_82479_ - camX);
			float sy = (float) (s.f_82480_ - camY);
			float sz = (float) (s.f_82481_ - camZ);
			float ex = (float) (e.f_82479_ - camX);
			float ey = (float) (e.f_82480_ - camY);
			float ez = (float) (e.f_82481_ - camZ);

			Vec3 dir = renderBeamSegment(consumer, matrix, normalMatrix, sx, sy, sz, ex, ey, ez, packedLight);
			// A null direction means the segment was shorter than 0.01 and drew nothing, so the
			// previous direction is kept.
			if (dir != null) {
				lastForward = dir;
			}

			// A joint cube sits at the start of each segment after the first and covers the seam
			// where two square beams meet at an angle.
			if (i > 0 && i <= fullSegments) {
				renderCornerJoint(consumer, matrix, normalMatrix, sx, sy, sz, packedLight);
			}

			// The fist is drawn once, at the end of the last drawn segment, pointing along
			// lastForward.
			if (i == fullSegments) {
				renderFistHead(consumer, matrix, normalMatrix, ex, ey, ez,
					(float) lastForward.f_82479_, (float) lastForward.f_82480_, (float) lastForward.f_82481_, packedLight);
			}
		}
	}

	/**
	 * Builds an open square prism from start to end with half-width HALF_WIDTH and returns its
	 * unit direction, or returns null and draws nothing when it is shorter than 0.01. The side
	 * vectors are n × ref and n × u1. Ref is (0, 1, 0) unless |ny| is at least 0.99, in which case
	 * (1, 0, 0) is used so the first cross product never vanishes. For example, n = (0, 0, 1)
	 * gives u1 = (-0.16, 0, 0) and u2 = (0, -0.16, 0).
	 */
	private Vec3 renderBeamSegment(VertexConsumer consumer, Matrix4f matrix, Matrix3f nMat,
								   float sx, float sy, float sz, float ex, float ey, float ez, int packedLight) {
		float dx = ex - sx, dy = ey - sy, dz = ez - sz;
		float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
		if (len < 0.01f) return null;

		float nx = dx / len, ny = dy / len, nz = dz / len;

		float upRx = Math.abs(ny) < 0.99f ? 0 : 1;
		float upRy = Math.abs(ny) < 0.99f ? 1 : 0;
		float upRz = 0;

		float u1X = ny * upRz - nz * upRy, u1Y = nz * upRx - nx * upRz, u1Z = nx * upRy - ny * upRx;
		float u1L = (float) Math.sqrt(u1X * u1X + u1Y * u1Y + u1Z * u1Z);
		u1X = u1X / u1L * HALF_WIDTH;
		u1Y = u1Y / u1L * HALF_WIDTH;
		u1Z = u1Z / u1L * HALF_WIDTH;

		// u2 is perpendicular to both n and u1, so the corners at ±u1 ±u2 form a square of side
		// 0.32 around the axis.
		float u2X = ny * u1Z - nz * u1Y, u2Y = nz * u1X - nx * u1Z, u2Z = nx * u1Y - ny * u1X;
		float u2L = (float) Math.sqrt(u2X * u2X + u2Y * u2Y + u2Z * u2Z);
		u2X = u2X / u2L * HALF_WIDTH;
		u2Y = u2Y / u2L * HALF_WIDTH;
		u2Z = u2Z / u2L * HALF_WIDTH;

		// Corners 1 to 4 go round the square in order and the end ring repeats the same offsets,
		// so each face joins corner k to corner k + 1 at both ends.
		float s1x = sx + u1X + u2X, s1y = sy + u1Y + u2Y, s1z = sz + u1Z + u2Z;
		float s2x = sx - u1X + u2X, s2y = sy - u1Y + u2Y, s2z = sz - u1Z + u2Z;
		float s3x = sx - u1X - u2X, s3y = sy - u1Y - u2Y, s3z = sz - u1Z - u2Z;
		float s4x = sx + u1X - u2X, s4y = sy + u1Y - u2Y, s4z = sz + u1Z - u2Z;

		float e1x = ex + u1X + u2X, e1y = ey + u1Y + u2Y, e1z = ez + u1Z + u2Z;
		float e2x = ex - u1X + u2X, e2y = ey - u1Y + u2Y, e2z = ez - u1Z + u2Z;
		float e3x = ex - u1X - u2X, e3y = ey - u1Y - u2Y, e3z = ez - u1Z - u2Z;
		float e4x = ex + u1X - u2X, e4y = ey + u1Y - u2Y, e4z = ez + u1Z - u2Z;

		// Each face's normal is its outward offset direction, and each face maps the full 0–1
		// texture. The ends are left open.
		addQuad(consumer, matrix, nMat, s1x, s1y, s1z, e1x, e1y, e1z, e2x, e2y, e2z, s2x, s2y, s2z,
			0, 0, 1, 1, u2X / HALF_WIDTH, u2Y / HALF_WIDTH, u2Z / HALF_WIDTH, packedLight);
		addQuad(consumer, matrix, nMat, s2x, s2y, s2z, e2x, e2y, e2z, e3x, e3y, e3z, s3x, s3y, s3z,
			0, 0, 1, 1, -u1X / HALF_WIDTH, -u1Y / HALF_WIDTH, -u1Z / HALF_WIDTH, packedLight);
		addQuad(consumer, matrix, nMat, s3x, s3y, s3z, e3x, e3y, e3z, e4x, e4y, e4z, s4x, s4y, s4z,
			0, 0, 1, 1, -u2X / HALF_WIDTH, -u2Y / HALF_WIDTH, -u2Z / HALF_WIDTH, packedLight);
		addQuad(consumer, matrix, nMat, s4x, s4y, s4z, e4x, e4y, e4z, e1x, e1y, e1z, s1x, s1y, s1z,
			0, 0, 1, 1, u1X / HALF_WIDTH, u1Y / HALF_WIDTH, u1Z / HALF_WIDTH, packedLight);

		return new Vec3(nx, ny, nz);
	}

	/**
	 * Axis-aligned cube of half-size HALF_WIDTH × 1.08 = 0.1728 around a joint, slightly wider
	 * than the beam. Unlike the beams it has all six faces, each with an axis normal.
	 */
	private void renderCornerJoint(VertexConsumer consumer, Matrix4f matrix, Matrix3f nMat,
								   float cx, float cy, float cz, int packedLight) {
		float s = HALF_WIDTH * 1.08f;
		float nx = cx - s, px = cx + s, ny = cy - s, py = cy + s, nz = cz - s, pz = cz + s;
		int px0 = 0, py0 = 0, px1 = 1, py1 = 1;
		addQuad(consumer, matrix, nMat, nx, ny, pz, px, ny, pz, px, py, pz, nx, py, pz, px0, py0, px1, py1, 0, 0, 1, packedLight);
		addQuad(consumer, matrix, nMat, px, ny, nz, nx, ny, nz, nx, py, nz, px, py, nz, px0, py0, px1, py1, 0, 0, -1, packedLight);
		addQuad(consumer, matrix, nMat, nx, ny, nz, nx, ny, pz, nx, py, pz, nx, py, nz, px0, py0, px1, py1, -1, 0, 0, packedLight);
		addQuad(consumer, matrix, nMat, px, ny, pz, px, ny, nz, px, py, nz, px, py, pz, px0, py0, px1, py1, 1, 0, 0, packedLight);
		addQuad(consumer, matrix, nMat, nx, py, pz, px, py, pz, px, py, nz, nx, py, nz, px0, py0, px1, py1, 0, 1, 0, packedLight);
		addQuad(consumer, matrix, nMat, nx, ny, nz, px, ny, nz, px, ny, pz, nx, ny, pz, px0, py0, px1, py1, 0, -1, 0, packedLight);
	}

	/**
	 * Box at the arm tip reaching grabLen = 0.52 along (dx, dy, dz), with half-extents h = 0.248
	 * and h2 = 0.224 across it, using the same choice of reference vector as the beams. Both end
	 * caps are drawn. The side normals are divided by h and h2 to unit length, while the caps use
	 * the direction as given, which is unit length when it comes from renderBeamSegment.
	 */
	private void renderFistHead(VertexConsumer consumer, Matrix4f matrix, Matrix3f nMat,
								float fx, float fy, float fz, float dx, float dy, float dz, int packedLight) {
		float t1X = Math.abs(dy) < 0.99f ? 0 : 1;
		float t1Y = Math.abs(dy) < 0.99f ? 1 : 0;
		float t1Z = 0;
		float crossX = dy * t1Z - dz * t1Y, crossY = dz * t1X - dx * t1Z, crossZ = dx * t1Y - dy * t1X;
		float crossLen = (float) Math.sqrt(crossX * crossX + crossY * crossY + crossZ * crossZ);
		// A zero direction makes this product vanish, and the fist is then skipped.
		if (crossLen < 0.001f) return;
		float h = HALF_WIDTH * 1.55f;
		t1X = crossX / crossLen * h;
		t1Y = crossY / crossLen * h;
		t1Z = crossZ / crossLen * h;
		float t2X = dy * t1Z - dz * t1Y, t2Y = dz * t1X - dx * t1Z, t2Z = dx * t1Y - dy * t1X;
		float t2Len = (float) Math.sqrt(t2X * t2X + t2Y * t2Y + t2Z * t2Z);
		if (t2Len < 0.001f) return;
		float h2 = HALF_WIDTH * 1.4f;
		t2X = t2X / t2Len * h2;
		t2Y = t2Y / t2Len * h2;
		t2Z = t2Z / t2Len * h2;

		float grabLen = HALF_WIDTH * 3.25f;
		float s1x = fx + t1X + t2X, s1y = fy + t1Y + t2Y, s1z = fz + t1Z + t2Z;
		float s2x = fx - t1X + t2X, s2y = fy - t1Y + t2Y, s2z = fz - t1Z + t2Z;
		float s3x = fx - t1X - t2X, s3y = fy - t1Y - t2Y, s3z = fz - t1Z - t2Z;
		float s4x = fx + t1X - t2X, s4y = fy + t1Y - t2Y, s4z = fz + t1Z - t2Z;
		float e1x = fx + dx * grabLen + t1X + t2X, e1y = fy + dy * grabLen + t1Y + t2Y, e1z = fz + dz * grabLen + t1Z + t2Z;
		float e2x = fx + dx * grabLen - t1X + t2X, e2y = fy + dy * grabLen - t1Y + t2Y, e2z = fz + dz * grabLen - t1Z + t2Z;
		float e3x = fx + dx * grabLen - t1X - t2X, e3y = fy + dy * grabLen - t1Y - t2Y, e3z = fz + dz * grabLen - t1Z - t2Z;
		float e4x = fx + dx * grabLen + t1X - t2X, e4y = fy + dy * grabLen + t1Y - t2Y, e4z = fz + dz * grabLen + t1Z - t2Z;

		addQuad(consumer, matrix, nMat, e1x, e1y, e1z, e2x, e2y, e2z, e3x, e3y, e3z, e4x, e4y, e4z,
			0, 0, 1, 1, dx, dy, dz, packedLight);
		addQuad(consumer, matrix, nMat, s4x, s4y, s4z, s3x, s3y, s3z, s2x, s2y, s2z, s1x, s1y, s1z,
			0, 0, 1, 1, -dx, -dy, -dz, packedLight);
		addQuad(consumer, matrix, nMat, s1x, s1y, s1z, e1x, e1y, e1z, e2x, e2y, e2z, s2x, s2y, s2z,
			0, 0, 1, 1, t2X / h2, t2Y / h2, t2Z / h2, packedLight);
		addQuad(consumer, matrix, nMat, s2x, s2y, s2z, e2x, e2y, e2z, e3x, e3y, e3z, s3x, s3y, s3z,
			0, 0, 1, 1, -t1X / h, -t1Y / h, -t1Z / h, packedLight);
		addQuad(consumer, matrix, nMat, s3x, s3y, s3z, e3x, e3y, e3z, e4x, e4y, e4z, s4x, s4y, s4z,
			0, 0, 1, 1, -t2X / h2, -t2Y / h2, -t2Z / h2, packedLight);
		addQuad(consumer, matrix, nMat, s4x, s4y, s4z, e4x, e4y, e4z, e1x, e1y, e1z, s1x, s1y, s1z,
			0, 0, 1, 1, t1X / h, t1Y / h, t1Z / h, packedLight);
	}

	/**
	 * Emits four vertices in the given order with UV corners (u1, v1), (u2, v1), (u2, v2) and (u1,
	 * v2), all sharing one normal. Every call in this class passes 0, 0, 1, 1, so each face shows
	 * the whole texture.
	 */
	private static void addQuad(VertexConsumer consumer, Matrix4f matrix, Matrix3f nMat,
								float x1, float y1, float z1, float x2, float y2, float z2,
								float x3, float y3, float z3, float x4, float y4, float z4,
								float u1, float v1, float u2, float v2,
								float nx, float ny, float nz, int packedLight) {
		addVertex(consumer, matrix, nMat, x1, y1, z1, u1, v1, nx, ny, nz, packedLight);
		addVertex(consumer, matrix, nMat, x2, y2, z2, u2, v1, nx, ny, nz, packedLight);
		addVertex(consumer, matrix, nMat, x3, y3, z3, u2, v2, nx, ny, nz, packedLight);
		addVertex(consumer, matrix, nMat, x4, y4, z4, u1, v2, nx, ny, nz, packedLight);
	}

	/**
	 * Writes the position through matrix, four 255 values, the UV, OverlayTexture.f_118083_,
	 * packedLight and the normal through nMat, then closes the vertex.
	 */
	private static void addVertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f nMat,
								  float x, float y, float z, float u, float v,
								  float nx, float ny, float nz, int packedLight) {
		consumer.m_252986_(matrix, x, y, z)
			.m_6122_(255, 255, 255, 255)
			.m_7421_(u, v)
			.m_86008_(OverlayTexture.f_118083_)
			.m_85969_(packedLight)
			.m_252939_(nMat, nx, ny, nz)
			.m_5752_();
	}
}
