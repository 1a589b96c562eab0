/*
 * Draws up to eight tentacle arms, each a chain of six-sided tubes running from one of the owner's
 * sockets to that arm's tip, with a GeckoLib fist model at each tip. Each frame, m_7392_ has
 * KrakenArmShape fill a shared nine-point path for each slot, turns each pair of points into quads
 * through tube and vertex, and writes that slot's fist pose into the per-slot pose, normal and
 * visibility arrays. The fist mesh is packed once per baked model into both a BatchedRigMesh and
 * an ImuMeshCache. The batched path draws first, and the cache draws only when the batched path
 * reports false.
 */
package com.obtevan.demoniclegends.kraken.client;

import com.obtevan.demoniclegends.client.performance.BatchedRigMesh;
import com.obtevan.demoniclegends.client.performance.GeoMeshFrame;
import com.obtevan.demoniclegends.kraken.KrakenArmShape;
import com.obtevan.demoniclegends.kraken.KrakenArmsEntity;
import com.obtevan.neronaimu.client.ImuMeshCache;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Arrays;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;

public final class KrakenRenderer extends EntityRenderer<KrakenArmsEntity> {
    /**
     * A plain white block texture, so the colours passed to tube decide how the arms look.
     */
    private static final ResourceLocation TEX =
            new ResourceLocation("minecraft", "textures/block/white_concrete.png");
    private static final int SIDES = 6;
    /**
     * Both tables hold SIDES + 1 entries, so index SIDES is the angle 2π (the same point as index
     * 0). This lets tube read sd + 1 for the last side without wrapping.
     */
    private static final double[] COS = new double[SIDES + 1];
    private static final double[] SIN = new double[SIDES + 1];

    static {
        for (int i = 0; i <= SIDES; i++) {
            COS[i] = Math.cos(i * Math.PI * 2.0 / SIDES);
            SIN[i] = Math.sin(i * Math.PI * 2.0 / SIDES);
        }
    }

    /**
     * Scratch buffer refilled by KrakenArmShape.path for each slot in turn: nine points give eight
     * tube segments. Its contents only last until the next slot overwrites them.
     */
    private final Vec3[] path = new Vec3[9];

    public KrakenRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public ResourceLocation m_5478_(KrakenArmsEntity entity) {
        return TEX;
    }

    @Override
    public boolean m_5523_(KrakenArmsEntity entity, Frustum frustum, double x, double y, double z) {
        return true;
    }

    @Override
    public void m_7392_(KrakenArmsEntity entity, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        LivingEntity owner = entity.owner();
        // Arms are placed from the owner's sockets, so without an owner nothing is drawn.
        if (owner == null) {
            return;
        }
        VertexConsumer consumer = bufferSource
                .m_6299_(RenderType.m_110458_(TEX));
        Matrix4f matrix4f = poseStack.m_85850_().m_252922_();
        Matrix3f matrix3f = poseStack.m_85850_().m_252943_();
        Vec3 position = entity.m_20182_();
        // Owner measure divided by 0.6, never below 1. A value of 1.2 gives scale 2.0 (tube radius
        // 0.44), and 0.6 or less gives 1.0.
        float scale = Math.max(1.0F, owner.m_20205_() / 0.6F);
        double renderClock = entity.renderClock(partialTick);
        // Looked up every frame. An instance different from fistModel rebuilds both mesh caches. A
        // null lookup keeps whatever was built before, and if nothing has been built yet no fists
        // are drawn.
        BakedGeoModel model = GeckoLibCache.getBakedModels().get(FIST_GEO);
        if (model != null && model != fistModel) {
            if (fists != null) {
                fists.close();
            }
            if (batched != null) {
                batched.close();
            }
            fistModel = model;
            // orElseThrow means a baked model without a top-level bone named fist throws here.
            float[] fistMesh = GeoMeshFrame.pack(model.topLevelBones().stream()
                    .filter(bone -> bone.getName().equals("fist")).findFirst().orElseThrow());
            // All eight slots share one packed array. The matrices are only created here, so the
            // pose arrays hold nulls until the first load; the fists != null checks below guard
            // that.
            float[][] meshes = new float[8][];
            for (int mesh = 0; mesh < meshes.length; mesh++) {
                meshes[mesh] = fistMesh;
                fistPoses[mesh] = new Matrix4f();
                fistNormals[mesh] = new Matrix3f();
            }
            // fists and batched are always assigned together, so fists != null at the final draw
            // also means batched is set.
            fists = new ImuMeshCache(meshes, new boolean[8]);
            batched = new BatchedRigMesh(meshes);
            batched.prewarm();
        }
        // Cleared every frame so a slot skipped below is not drawn with the previous frame's pose.
        Arrays.fill(fistVisible, false);
        for (int slot = 0; slot < 8; slot++) {
            Vec3 start = KrakenArmsEntity.socket(owner, slot).m_82546_(position);
            Vec3 tip = entity.tip(owner, slot, partialTick).m_82546_(position);
            // A slot whose start-to-tip vector measures under 0.0225 draws neither tube nor fist.
            if (tip.m_82546_(start).m_82556_() < 0.0225) {
                continue;
            }
            KrakenArmShape.path(start, tip, renderClock, slot, path);

            // The colour test compares segment with SIDES. Segments 1 to 6 get 238,190,155, and
            // segments 7 and 8 get 12,12,16. No caps are drawn.
            for (int segment = 1; segment < path.length; segment++) {
                tube(consumer, matrix4f, matrix3f, path[segment - 1], path[segment],
                        0.22 * scale, segment > SIDES ? 12 : 238, segment > SIDES ? 12 : 190,
                        segment > SIDES ? 16 : 155, packedLight, false);
            }
            // Unit direction from path[7] to the tip; it aims the fist.
            Vec3 direction = tip.m_82546_(path[path.length - 2]).m_82541_();
            if (fists != null) {
                // Turns the fist's -Z axis onto the arm direction.
                Quaternionf rotation = new Quaternionf().rotationTo(0, 0, -1,
                        (float) direction.f_82479_, (float) direction.f_82480_, (float) direction.f_82481_);
                // The fist centre sits 1.125 × scale back from the tip along the arm, for example
                // 2.25 units at scale 2.
                Vec3 fistCenter = tip.m_82549_(direction.m_82490_(-1.125 * scale));
                // Odd slots negate X, so they draw the mirrored fist.
                fistPoses[slot].set(matrix4f).translate((float) fistCenter.f_82479_,
                                (float) fistCenter.f_82480_, (float) fistCenter.f_82481_)
                        .rotate(rotation).scale(slot % 2 == 0 ? scale : -scale, scale, scale);
                fistPoses[slot].normal(fistNormals[slot]).scale(scale);
                fistVisible[slot] = true;
            }
        }
        // The cache's typed draw receives the same poses, normals and flags only when the batched
        // draw returns false.
        if (fists != null && !batched.render(FIST_TEX, bufferSource, fistPoses, fistNormals,
                fistVisible, 15728880, OverlayTexture.f_118083_,
                false, 1, 1, 1, 1, false)) {
            fists.renderTyped(FIST_TEX, bufferSource, fistPoses, fistNormals, fistVisible, 15728880,
                    OverlayTexture.f_118083_, false, 1, 1, 1, 1);
        }
    }

    /**
     * Emits SIDES flat-shaded quads forming a tube of the given radius from a to b. With
     * segmentCaps set, each side also adds one cap triangle at each end.
     */
    private static void tube(VertexConsumer vc, Matrix4f pose, Matrix3f normal,
                             Vec3 a, Vec3 b, double radius, int r, int g, int bl, int light,
                             boolean segmentCaps) {
        double dx = b.f_82479_ - a.f_82479_, dy = b.f_82480_ - a.f_82480_, dz = b.f_82481_ - a.f_82481_;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Near-zero segments are skipped, because normalising them into a unit axis would divide
        // by almost nothing.
        if (len < 1.0E-4) {
            return;
        }
        double x = dx / len, y = dy / len, z = dz / len;
        // Side vector perpendicular to the axis. It is (-z, 0, x) normally and (0, z, -y) when the
        // axis is near vertical. For the axis (0,1,0) the first choice is the zero vector, and
        // normalising it would divide by zero.
        double ux = Math.abs(y) > 0.95 ? 0 : -z, uy = Math.abs(y) > 0.95 ? z : 0,
                uz = Math.abs(y) > 0.95 ? -y : x;
        double ul = Math.sqrt(ux * ux + uy * uy + uz * uz);
        ux /= ul;
        uy /= ul;
        uz /= ul;
        // v = axis × u, so u·cos + v·sin walks a unit ring around the axis.
        double vx = y * uz - z * uy, vy = z * ux - x * uz, vz = x * uy - y * ux;
        for (int sd = 0; sd < SIDES; sd++) {
            double p0x = ux * COS[sd] + vx * SIN[sd],
                    p0y = uy * COS[sd] + vy * SIN[sd],
                    p0z = uz * COS[sd] + vz * SIN[sd];
            double p1x = ux * COS[sd + 1] + vx * SIN[sd + 1],
                    p1y = uy * COS[sd + 1] + vy * SIN[sd + 1],
                    p1z = uz * COS[sd + 1] + vz * SIN[sd + 1];
            // Two unit vectors 60° apart sum to length √(2 + 2·cos 60°) = √3, so dividing by √3
            // gives the unit normal through the middle of the face.
            double normalX = (p0x + p1x) / Math.sqrt(3),
                    normalY = (p0y + p1y) / Math.sqrt(3),
                    normalZ = (p0z + p1z) / Math.sqrt(3);
            // Corners go a+p0, b+p0, b+p1, a+p1 with UVs (0,0), (1,0), (1,1), (0,1), so the
            // texture spans each face once.
            vertex(vc, pose, normal, a.f_82479_ + p0x * radius, a.f_82480_ + p0y * radius,
                    a.f_82481_ + p0z * radius, normalX, normalY, normalZ, 0, 0, r, g, bl, light);
            vertex(vc, pose, normal, b.f_82479_ + p0x * radius, b.f_82480_ + p0y * radius,
                    b.f_82481_ + p0z * radius, normalX, normalY, normalZ, 1, 0, r, g, bl, light);
            vertex(vc, pose, normal, b.f_82479_ + p1x * radius, b.f_82480_ + p1y * radius,
                    b.f_82481_ + p1z * radius, normalX, normalY, normalZ, 1, 1, r, g, bl, light);
            vertex(vc, pose, normal, a.f_82479_ + p1x * radius, a.f_82480_ + p1y * radius,
                    a.f_82481_ + p1z * radius, normalX, normalY, normalZ, 0, 1, r, g, bl, light);
            if (segmentCaps) {
                for (int end = 0; end < 2; end++) {
                    Vec3 point = end == 0 ? a : b;
                    double dir = end == 0 ? -1 : 1;
                    vertex(vc, pose, normal, point.f_82479_, point.f_82480_, point.f_82481_, x * dir, y * dir, z * dir, 0, 0, r, g, bl, light);
                    // Rim points swap between the ends, so each cap winds consistently with its
                    // own outward normal.
                    double capX = end == 0 ? p1x : p0x, capY = end == 0 ? p1y : p0y, capZ = end == 0 ? p1z : p0z;
                    double nextX = end == 0 ? p0x : p1x, nextY = end == 0 ? p0y : p1y, nextZ = end == 0 ? p0z : p1z;
                    vertex(vc, pose, normal, point.f_82479_ + capX * radius, point.f_82480_ + capY * radius,
                            point.f_82481_ + capZ * radius, x * dir, y * dir, z * dir, 1, 0, r, g, bl, light);
                    // The last rim vertex is repeated so the cap triangle fills the same
                    // four-vertex layout the side quads use.
                    for (int repeat = 0; repeat < 2; repeat++) {
                        vertex(vc, pose, normal, point.f_82479_ + nextX * radius,
                                point.f_82480_ + nextY * radius,
                                point.f_82481_ + nextZ * radius, x * dir, y * dir, z * dir,
                                1, 1, r, g, bl, light);
                    }
                }
            }
        }
    }

    /**
     * Coordinates and normals arrive as doubles and are narrowed to float. Colour is written with
     * alpha 255, and the overlay is fixed.
     */
    private static void vertex(VertexConsumer consumer, Matrix4f pose, Matrix3f normal,
                               double x, double y, double z, double normalX, double normalY, double normalZ,
                               float u, float v, int r, int g, int b, int light) {
        consumer.m_252986_(pose, (float) x, (float) y, (float) z)
                .m_6122_(r, g, b, 255).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                .m_252939_(normal, (float) normalX, (float) normalY, (float) normalZ).m_5752_();
    }

    private static final ResourceLocation FIST_GEO = new ResourceLocation("demoniclegends", "geo/kraken_fist.geo.json");
    private static final ResourceLocation FIST_TEX = new ResourceLocation("demoniclegends", "textures/entity/kraken_fist.png");
    /**
     * Compared by identity against the current baked model to detect when the caches must be
     * rebuilt.
     */
    private BakedGeoModel fistModel;
    private ImuMeshCache fists;
    private BatchedRigMesh batched;
    /**
     * One entry per arm slot, indexed like KrakenArmsEntity.socket, and overwritten in place each
     * frame.
     */
    private final Matrix4f[] fistPoses = new Matrix4f[8];
    private final Matrix3f[] fistNormals = new Matrix3f[8];
    private final boolean[] fistVisible = new boolean[8];

}
