/*
 * Draws each KrakenArmsEntity as 24 arms running from KrakenArmsEntity.socket to entity.tip for
 * its owner, and draws nothing when there is no owner. Each arm is a chain of hexagonal tubes
 * through the 9 points that KrakenArmShape.path writes into the shared path buffer, sent straight
 * to a vertex consumer for TEX through tube and vertex. Each arm ends in a fist. Once the model is
 * baked, the fist is a GeckoLib mesh batched through ImuMeshCache; until then it is a hand built
 * from capped tubes. The mesh cache, the pose matrices and the visibility flags are instance state
 * reused across frames.
 */
package com.obtevan.demoniclegends.kraken.client;

import com.obtevan.demoniclegends.client.performance.GeoMeshFrame;
import com.obtevan.demoniclegends.kraken.KrakenArmShape;
import com.obtevan.demoniclegends.kraken.KrakenArmsEntity;
import com.obtevan.neronaimu.client.ImuMeshCache;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Arrays;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;

public final class KrakenRenderer extends EntityRenderer<KrakenArmsEntity> {
    private static final ResourceLocation TEX = new ResourceLocation("minecraft", "textures/block/white_concrete.png");
    private static final int SIDES = 6;
    /**
     * Holds one entry more than SIDES, so index side + 1 stays valid for the last side. Entry 6
     * holds the angle 2π, which closes the ring back onto entry 0's direction, up to rounding.
     */
    private static final double[] COS = new double[SIDES + 1], SIN = new double[SIDES + 1];
    static {
        for (int idx = 0; idx <= SIDES; idx++) {
            COS[idx] = Math.cos(idx * Math.PI * 2.0 / SIDES);
            SIN[idx] = Math.sin(idx * Math.PI * 2.0 / SIDES);
        }
    }

    /**
     * Scratch buffer that KrakenArmShape.path refills for every arm. Its 9 points give the 8 tube
     * segments of one arm, and it is valid only until the next path call.
     */
    private final Vec3[] path = new Vec3[9];
    private static final ResourceLocation FIST_GEO = new ResourceLocation("demoniclegends", "geo/joyboy_barrage_fist.geo.json");
    private static final ResourceLocation FIST_TEX = new ResourceLocation("demoniclegends", "textures/entity/joyboy_barrage_fist.png");
    private BakedGeoModel fistModel;
    private ImuMeshCache fists;
    /**
     * Per-arm fist slots, indexed like the arms. They are allocated when the mesh cache is built
     * and read only while fists is non-null.
     */
    private final org.joml.Matrix4f[] fistPoses = new org.joml.Matrix4f[24];
    private final org.joml.Matrix3f[] fistNormals = new org.joml.Matrix3f[24];
    private final boolean[] fistVisible = new boolean[24];

    public KrakenRenderer(EntityRendererProvider.Context context) {
        super(context);
        f_114477_ = 0;
    }

    @Override
    public ResourceLocation m_5478_(KrakenArmsEntity entity) {
        return TEX;
    }

    @Override
    public boolean m_5523_(KrakenArmsEntity entity, net.minecraft.client.renderer.culling.Frustum frustum, double x, double y, double z) {
        return true;
    }

    @Override
    public void m_7392_(KrakenArmsEntity entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        LivingEntity owner = entity.owner();
        if (owner == null)
            return;
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110458_(TEX));
        org.joml.Matrix4f pose4 = pose.m_85850_().m_252922_();
        org.joml.Matrix3f normal3 = pose.m_85850_().m_252943_();
        Vec3 origin = entity.m_20182_();
        // Size factor, never below 1. It grows with the owner's m_20205_() over 0.6, so 1.2 gives
        // 2 and 0.3 stays at 1.
        float scale = Math.max(1.0F, owner.m_20205_() / 0.6F);
        double renderTime = entity.renderClock(partialTick);
        BakedGeoModel loaded = GeckoLibCache.getBakedModels().get(FIST_GEO);
        // Rebuilds the cache whenever GeckoLib returns a different baked model instance, and
        // closes the old cache first. Until the model is baked, fists stays null and the tube hand
        // below is used.
        if (loaded != null && loaded != fistModel) {
            if (fists != null)
                fists.close();
            fistModel = loaded;
            // Throws if the model has no top-level bone named fist. The single packed array is
            // shared by all 24 cache slots.
            float[] mesh = GeoMeshFrame.pack(loaded.topLevelBones().stream().filter(bone -> bone.getName().equals("fist")).findFirst().orElseThrow());
            float[][] meshes = new float[24][];
            for (int idx = 0; idx < meshes.length; idx++) {
                meshes[idx] = mesh;
                fistPoses[idx] = new org.joml.Matrix4f();
                fistNormals[idx] = new org.joml.Matrix3f();
            }
            fists = new ImuMeshCache(meshes, new boolean[24]);
        }
        // Cleared every frame so that arms skipped below do not keep a fist from an earlier frame.
        Arrays.fill(fistVisible, false);
        for (int idx = 0; idx < 24; idx++) {
            Vec3 socket = KrakenArmsEntity.socket(owner, idx).m_82546_(origin);
            Vec3 tip = entity.tip(owner, idx, partialTick).m_82546_(origin);
            // Skips the whole arm, fist included, when the m_82556_ of tip.m_82546_(socket) is
            // under 0.0225.
            if (tip.m_82546_(socket).m_82556_() < 0.0225)
                continue;
            KrakenArmShape.path(socket, tip, renderTime, idx, path);
            for (int pathIndex = 1; pathIndex < path.length; pathIndex++) {
                // Segments 1 to 6 use the light colour (238, 190, 155), and segments 7 and 8 use
                // the dark colour (12, 12, 16). The tubes are uncapped, so the segments join
                // without end faces.
                tube(consumer, pose4, normal3, path[pathIndex - 1], path[pathIndex], 0.14 * scale,
                        pathIndex > 6 ? 12 : 238,
                        pathIndex > 6 ? 12 : 190,
                        pathIndex > 6 ? 16 : 155,
                        light,
                        false);
            }
            // forward comes from the tip and the second-to-last path point, so the fist follows
            // the arm's final segment.
            Vec3 forward = tip.m_82546_(path[path.length - 2]).m_82541_();
            Vec3 left = forward.m_82537_(new Vec3(0.0D, 1.0D, 0.0D)).m_82541_();
            if (left.m_82556_() < 0.01D)
                left = new Vec3(1.0D, 0.0D, 0.0D);
            Vec3 up = left.m_82537_(forward).m_82541_();
            if (fists != null) {
                // JOML rotationTo turns the mesh's -Z axis onto forward.
                var orientation = new org.joml.Quaternionf().rotationTo(0.0F, 0.0F, -1.0F,
                        (float) forward.f_82479_, (float) forward.f_82480_, (float) forward.f_82481_);
                Vec3 fistPosition = tip.m_82549_(forward.m_82490_(-0.55 * scale));
                fistPoses[idx].set(pose4)
                        .translate((float) fistPosition.f_82479_, (float) fistPosition.f_82480_, (float) fistPosition.f_82481_)
                        .rotate(orientation)
                        .scale(1.8F * scale / 17.0F);
                // normal writes the pose's normal matrix into fistNormals and returns it. It is
                // then scaled by the same factor, 1.8 * scale / 17, which is about 0.106 at scale
                // 1.
                fistPoses[idx].normal(fistNormals[idx]).scale(1.8F * scale / 17.0F);
                fistVisible[idx] = true;
            } else {
                // Fallback hand in near-black colours, built from capped tubes: a 0.72 * scale
                // palm, four fingers and a thumb.
                tube(consumer, pose4, normal3, tip.m_82549_(forward.m_82490_(-0.18 * scale)), tip.m_82549_(forward.m_82490_(1.15 * scale)), 0.72 * scale, 0x09, 0x09, 0x0C, light, true);
                for (int finger = 0; finger < 4; finger++) {
                    // (finger - 1.5) * 0.37 spreads the fingers evenly at -0.555, -0.185, 0.185
                    // and 0.555 times scale along left.
                    Vec3 base = tip.m_82549_(forward.m_82490_(1.1 * scale)).m_82549_(left.m_82490_((finger - 1.5D) * 0.37 * scale)).m_82549_(up.m_82490_(0.35 * scale));
                    tube(consumer, pose4, normal3, base, base.m_82549_(forward.m_82490_(0.44 * scale)), 0.27 * scale, 0x12, 0x12, 0x16, light, true);
                }
                Vec3 thumb = tip.m_82549_(left.m_82490_(0.64 * scale)).m_82549_(up.m_82490_(-0.25 * scale));
                tube(consumer, pose4, normal3, thumb, thumb.m_82549_(forward.m_82490_(0.8 * scale)), 0.31 * scale, 0x0C, 0x0C, 0x10, light, true);
            }
        }
        if (fists != null) {
            // Submits all visible fists in one call with the fixed light 0xF000F0, not the light
            // argument that the tubes use.
            fists.renderTyped(FIST_TEX, buffers, fistPoses, fistNormals, fistVisible, 0xF000F0, net.minecraft.client.renderer.texture.OverlayTexture.f_118083_, false, 1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    /**
     * Emits a hexagonal prism from a to b as SIDES quads, plus a triangle fan on each end when cap
     * is set. A segment shorter than 1e-4 emits nothing.
     */
    private static void tube(VertexConsumer consumer, org.joml.Matrix4f pose, org.joml.Matrix3f normal, Vec3 a, Vec3 b, double radius, int red, int green, int blue, int light, boolean cap) {
        double axisX = b.f_82479_ - a.f_82479_, axisY = b.f_82480_ - a.f_82480_, axisZ = b.f_82481_ - a.f_82481_;
        double length = Math.sqrt(axisX * axisX + axisY * axisY + axisZ * axisZ);
        if (length < 1.0e-4D)
            return;
        double alongX = axisX / length, alongY = axisY / length, alongZ = axisZ / length;
        // ref is perpendicular to the axis. The general form (-z, 0, x) has length sqrt(1 - y²),
        // only 0.31 at y = 0.95, so axes within about 18 degrees of vertical use (0, z, -y)
        // instead.
        double refX = Math.abs(alongY) > 0.95D ? 0.0D : -alongZ;
        double refY = Math.abs(alongY) > 0.95D ? alongZ : 0.0D;
        double refZ = Math.abs(alongY) > 0.95D ? -alongY : alongX;
        double refLength = Math.sqrt(refX * refX + refY * refY + refZ * refZ);
        refX /= refLength; refY /= refLength; refZ /= refLength;
        // side is along × ref, so ref, side and the axis form an orthonormal frame for COS and SIN
        // to sweep the hexagon around.
        double sideX = alongY * refZ - alongZ * refY, sideY = alongZ * refX - alongX * refZ, sideZ = alongX * refY - alongY * refX;
        for (int side = 0; side < SIDES; side++) {
            double firstX = refX * COS[side] + sideX * SIN[side], firstY = refY * COS[side] + sideY * SIN[side], firstZ = refZ * COS[side] + sideZ * SIN[side];
            double secondX = refX * COS[side + 1] + sideX * SIN[side + 1], secondY = refY * COS[side + 1] + sideY * SIN[side + 1], secondZ = refZ * COS[side + 1] + sideZ * SIN[side + 1];
            // Two unit vectors 60 degrees apart sum to length sqrt(2 + 2cos60°) = sqrt(3), so
            // dividing by it gives a unit normal toward the middle of the face.
            float normalX = (float) ((firstX + secondX) / Math.sqrt(3.0D));
            float normalY = (float) ((firstY + secondY) / Math.sqrt(3.0D));
            float normalZ = (float) ((firstZ + secondZ) / Math.sqrt(3.0D));
            vertex(consumer, pose, normal, a.f_82479_ + firstX * radius, a.f_82480_ + firstY * radius, a.f_82481_ + firstZ * radius, normalX, normalY, normalZ, 0.0F, 0.0F, red, green, blue, light);
            vertex(consumer, pose, normal, b.f_82479_ + firstX * radius, b.f_82480_ + firstY * radius, b.f_82481_ + firstZ * radius, normalX, normalY, normalZ, 1.0F, 0.0F, red, green, blue, light);
            vertex(consumer, pose, normal, b.f_82479_ + secondX * radius, b.f_82480_ + secondY * radius, b.f_82481_ + secondZ * radius, normalX, normalY, normalZ, 1.0F, 1.0F, red, green, blue, light);
            vertex(consumer, pose, normal, a.f_82479_ + secondX * radius, a.f_82480_ + secondY * radius, a.f_82481_ + secondZ * radius, normalX, normalY, normalZ, 0.0F, 1.0F, red, green, blue, light);

            if (!cap)
                continue;
            // The cap at a faces -along and the cap at b faces +along, and swapping first and
            // second at end 0 reverses the winding to match.
            for (int end = 0; end < 2; end++) {
                Vec3 center = end == 0 ? a : b;
                double direction = end == 0 ? -1.0D : 1.0D;
                vertex(consumer, pose, normal, center.f_82479_, center.f_82480_, center.f_82481_, (float) (alongX * direction), (float) (alongY * direction), (float) (alongZ * direction), 0.0F, 0.0F, red, green, blue, light);
                double firstCapX = end == 0 ? secondX : firstX;
                double firstCapY = end == 0 ? secondY : firstY;
                double firstCapZ = end == 0 ? secondZ : firstZ;
                double secondCapX = end == 0 ? firstX : secondX;
                double secondCapY = end == 0 ? firstY : secondY;
                double secondCapZ = end == 0 ? firstZ : secondZ;
                vertex(consumer, pose, normal, center.f_82479_ + firstCapX * radius, center.f_82480_ + firstCapY * radius, center.f_82481_ + firstCapZ * radius, (float) (alongX * direction), (float) (alongY * direction), (float) (alongZ * direction), 1.0F, 0.0F, red, green, blue, light);
                // The cap triangle is emitted as a quad whose last corner is repeated.
                for (int repeated = 0; repeated < 2; repeated++) {
                    vertex(consumer, pose, normal, center.f_82479_ + secondCapX * radius, center.f_82480_ + secondCapY * radius, center.f_82481_ + secondCapZ * radius, (float) (alongX * direction), (float) (alongY * direction), (float) (alongZ * direction), 1.0F, 1.0F, red, green, blue, light);
                }
            }
        }
    }

    /**
     * Alpha is always 255, and every vertex gets the same OverlayTexture.f_118083_ value. The
     * caller's pose and normal matrices are applied per vertex.
     */
    private static void vertex(VertexConsumer consumer, org.joml.Matrix4f pose, org.joml.Matrix3f normal, double x, double y, double z, float nx, float ny, float nz, float u, float v, int red, int green, int blue, int light) {
        consumer.m_252986_(pose, (float) x, (float) y, (float) z)
                .m_6122_(red, green, blue, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(normal, nx, ny, nz)
                .m_5752_();
    }
}
