/*
 * Draws the Kraken arms entity on the client as eight tube-shaped arms with a fist model at each
 * tip. For each arm index, render takes a socket point on the caster and a tip point from the
 * entity, and bends a nine-point path between them with KrakenArmShape. It then emits one
 * hexagonal tube per path segment, and the last segment's direction orients the fist. Fist poses
 * go into per-arm arrays and are drawn in one batch through BatchedRigMesh, with ImuMeshCache as
 * the fallback; both meshes are built from the GeckoLib baked model and rebuilt when that model
 * object changes.
 */
package com.obtevan.demoniclegends.kraken.client;

import com.obtevan.demoniclegends.client.performance.BatchedRigMesh;
import com.obtevan.demoniclegends.client.performance.GeoMeshFrame;
import com.obtevan.demoniclegends.kraken.KrakenArmShape;
import com.obtevan.demoniclegends.kraken.KrakenArmsEntity;
import com.obtevan.demoniclegends.kraken.KrakenPolicy;
import com.obtevan.demoniclegends.update19868.NikaEffects128;
import com.obtevan.demoniclegends.update19878.client.NikaArmsClient150;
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
import software.bernie.geckolib.cache.object.GeoBone;

public final class KrakenRenderer extends EntityRenderer<KrakenArmsEntity> {
  private static final ResourceLocation TEX =
      new ResourceLocation("minecraft", "textures/block/white_concrete.png");
  /**
   * Tubes are hexagonal; the cosine and sine tables hold SIDES + 1 entries so tube can read side +
   * 1 for the last side, where angle 2π closes the ring.
   */
  private static final int SIDES = 6;
  private static final double[] COS = new double[SIDES + 1];
  private static final double[] SIN = new double[SIDES + 1];
  private static final ResourceLocation FIST_GEO =
      new ResourceLocation("demoniclegends", "geo/kraken_fist.geo.json");
  private static final ResourceLocation FIST_TEX =
      new ResourceLocation("demoniclegends", "textures/entity/kraken_fist.png");

  static {
    for (int side = 0; side <= SIDES; side++) {
      double angle = side * Math.PI * 2 / SIDES;
      COS[side] = Math.cos(angle);
      SIN[side] = Math.sin(angle);
    }
  }

  /**
   * Reused each frame as the output of KrakenArmShape.path: nine points give eight tube segments.
   */
  private final Vec3[] path = new Vec3[9];
  /**
   * The last baked fist model seen; a different object from the cache triggers a mesh rebuild.
   */
  private BakedGeoModel fistModel;
  private ImuMeshCache fists;
  private BatchedRigMesh batched;
  /**
   * Per-arm fist transforms, filled during rendering and read by the batched or fallback mesh
   * renderer; entries are created on the first mesh build.
   */
  private final Matrix4f[] fistPoses = new Matrix4f[KrakenPolicy.ARMS];
  private final Matrix3f[] fistNormals = new Matrix3f[KrakenPolicy.ARMS];
  private final boolean[] fistVisible = new boolean[KrakenPolicy.ARMS];

  public KrakenRenderer(EntityRendererProvider.Context context) {
    super(context);
    this.f_114477_ = 0F;
  }

  @Override
  public ResourceLocation m_5478_(KrakenArmsEntity entity) {
    return TEX;
  }

  @Override
  public boolean m_5523_(KrakenArmsEntity entity, Frustum frustum, double x,
      double y, double z) {
    // Never culled, so the arms are drawn even when the entity's own position is outside the view
    // frustum.
    return true;
  }

  @Override
  public void m_7392_(KrakenArmsEntity entity, float yaw, float partialTick,
      PoseStack pose, MultiBufferSource buffer, int packedLight) {
    LivingEntity caster = entity.owner();
    NikaArmsClient150.nativeArms(caster, 3);
    if (caster == null) {
      return;
    }
    VertexConsumer consumer = buffer.m_6299_(RenderType.m_110458_(TEX));
    Matrix4f matrix = pose.m_85850_().m_252922_();
    Matrix3f normal = pose.m_85850_().m_252943_();
    Vec3 origin = entity.m_20182_();
    // Caster width relative to 0.6, floored at 1, so a caster 1.2 wide gives 2 before
    // NikaEffects128.krakenModel adjusts it; the result scales tube width, fist size and fist
    // offset.
    float scale = NikaEffects128.krakenModel(caster,
        Math.max(1F, caster.m_20205_() / 0.6F));
    double clock = entity.renderClock(partialTick);
    BakedGeoModel model = GeckoLibCache.getBakedModels().get(FIST_GEO);
    if (model != null && model != this.fistModel) {
      // The fist geometry was (re)loaded, so both mesh caches are rebuilt.
      if (this.fists != null) {
        this.fists.close();
      }
      if (this.batched != null) {
        this.batched.close();
      }
      this.fistModel = model;
      GeoBone fistBone = model.topLevelBones().stream()
          .filter(bone -> bone.getName().equals("fist")).findFirst().orElseThrow();
      float[] fist = GeoMeshFrame.pack(fistBone);
      // All eight arms share one packed fist mesh array.
      float[][] meshes = new float[KrakenPolicy.ARMS][];
      for (int index = 0; index < meshes.length; index++) {
        meshes[index] = fist;
        this.fistPoses[index] = new Matrix4f();
        this.fistNormals[index] = new Matrix3f();
      }
      this.fists = new ImuMeshCache(meshes, new boolean[KrakenPolicy.ARMS]);
      this.batched = new BatchedRigMesh(meshes);
      this.batched.prewarm();
    }
    // Cleared each frame so an arm skipped below is not drawn with a stale pose.
    Arrays.fill(this.fistVisible, false);
    for (int index = 0; index < KrakenPolicy.ARMS; index++) {
      // Both endpoints are made relative to the entity position, where the pose stack is already
      // centred.
      Vec3 start = KrakenArmsEntity.socket(caster, index)
          .m_82546_(origin);
      Vec3 end = entity.tip(caster, index, partialTick)
          .m_82546_(origin);
      // Skips an arm whose socket and tip are less than 0.15 apart, since 0.0225 is that distance
      // squared.
      if (end.m_82546_(start).m_82556_() < 0.0225) {
        continue;
      }
      KrakenArmShape.path(start, end, clock, index, this.path);
      for (int segment = 1; segment < this.path.length; segment++) {
        // Segments 7 and 8, the two nearest the tip, use the dark colour.
        boolean dark = segment > 6;
        tube(consumer, matrix, normal, this.path[segment - 1], this.path[segment],
            0.22 * scale, dark ? 12 : 238, dark ? 12 : 190,
            dark ? 16 : 155, packedLight, false);
      }
      // Direction of the final segment, used to turn the fist from its -Z facing and to set it
      // back 1.125 × scale from the tip.
      Vec3 ahead = end.m_82546_(this.path[this.path.length - 2]).m_82541_();
      if (this.fists != null) {
        Quaternionf rotation = new Quaternionf().rotationTo(0F, 0F, -1F,
            (float) ahead.f_82479_, (float) ahead.f_82480_, (float) ahead.f_82481_);
        Vec3 fistAt = end.m_82549_(ahead.m_82490_(-1.125 * scale));
        // Odd arms mirror the fist so left and right hands alternate.
        this.fistPoses[index].set(matrix)
            .translate((float) fistAt.f_82479_, (float) fistAt.f_82480_,
                (float) fistAt.f_82481_)
            .rotate(rotation)
            .scale(index % 2 == 0 ? scale : -scale, scale, scale);
        this.fistPoses[index].normal(this.fistNormals[index]).scale(scale);
        this.fistVisible[index] = true;
      }
    }
    // Falls back to the per-mesh cache when the batched path cannot render.
    if (this.fists != null && !this.batched.render(FIST_TEX, buffer,
        this.fistPoses, this.fistNormals, this.fistVisible, 15728880,
        OverlayTexture.f_118083_, false, 1F, 1F, 1F, 1F, false)) {
      this.fists.renderTyped(FIST_TEX, buffer, this.fistPoses, this.fistNormals,
          this.fistVisible, 15728880, OverlayTexture.f_118083_, false,
          1F, 1F, 1F, 1F);
    }
  }

  /**
   * Emits one tube segment as SIDES quads around the line from start to end, with optional end
   * caps. It builds a frame around the unit direction d: a is perpendicular to d, and b = d × a
   * completes it. Each ring point is then a·cos + b·sin scaled by width. A segment shorter than
   * 0.0001 draws nothing.
   */
  private static void tube(VertexConsumer consumer, Matrix4f matrix,
      Matrix3f normal, Vec3 start, Vec3 end, double width, int red, int green,
      int blue, int light, boolean cap) {
    double x = end.f_82479_ - start.f_82479_;
    double y = end.f_82480_ - start.f_82480_;
    double z = end.f_82481_ - start.f_82481_;
    double length = Math.sqrt(x * x + y * y + z * z);
    if (length < 0.0001) {
      return;
    }
    x /= length;
    y /= length;
    z /= length;
    // Picks a perpendicular to d: (-z, 0, x) normally, or (0, z, -y) when d is nearly vertical,
    // where the first choice would shrink towards zero. For d = (1, 0, 0), this gives a = (0, 0,
    // 1) and b = (0, -1, 0).
    double ax = Math.abs(y) > 0.95 ? 0.0 : -z;
    double ay = Math.abs(y) > 0.95 ? z : 0.0;
    double az = Math.abs(y) > 0.95 ? -y : x;
    double length2 = Math.sqrt(ax * ax + ay * ay + az * az);
    ax /= length2;
    ay /= length2;
    az /= length2;
    double bx = y * az - z * ay;
    double by = z * ax - x * az;
    double bz = x * ay - y * ax;
    for (int side = 0; side < SIDES; side++) {
      double ax0 = ax * COS[side] + bx * SIN[side];
      double ay0 = ay * COS[side] + by * SIN[side];
      double az0 = az * COS[side] + bz * SIN[side];
      double ax1 = ax * COS[side + 1] + bx * SIN[side + 1];
      double ay1 = ay * COS[side + 1] + by * SIN[side + 1];
      double az1 = az * COS[side + 1] + bz * SIN[side + 1];
      // Adjacent ring directions are 60° apart, so their sum has length 2·cos 30° = √3; dividing
      // by √3 gives the unit outward normal at the middle of the face.
      double nx = (ax0 + ax1) / Math.sqrt(3.0);
      double ny = (ay0 + ay1) / Math.sqrt(3.0);
      double nz = (az0 + az1) / Math.sqrt(3.0);
      vertex(consumer, matrix, normal,
          start.f_82479_ + ax0 * width, start.f_82480_ + ay0 * width,
          start.f_82481_ + az0 * width, nx, ny, nz, 0F, 0F, red, green, blue, light);
      vertex(consumer, matrix, normal,
          end.f_82479_ + ax0 * width, end.f_82480_ + ay0 * width,
          end.f_82481_ + az0 * width, nx, ny, nz, 1F, 0F, red, green, blue, light);
      vertex(consumer, matrix, normal,
          end.f_82479_ + ax1 * width, end.f_82480_ + ay1 * width,
          end.f_82481_ + az1 * width, nx, ny, nz, 1F, 1F, red, green, blue, light);
      vertex(consumer, matrix, normal,
          start.f_82479_ + ax1 * width, start.f_82480_ + ay1 * width,
          start.f_82481_ + az1 * width, nx, ny, nz, 0F, 1F, red, green, blue, light);
      if (!cap) {
        continue;
      }
      // Each cap triangle is sent as a quad whose last vertex is repeated; the start cap takes the
      // ring points in reversed order, with a negated normal, so it faces the other way.
      for (int end2 = 0; end2 < 2; end2++) {
        Vec3 point = end2 == 0 ? start : end;
        double sign = end2 == 0 ? -1.0 : 1.0;
        vertex(consumer, matrix, normal, point.f_82479_, point.f_82480_,
            point.f_82481_, x * sign, y * sign, z * sign, 0F, 0F, red, green,
            blue, light);
        double ring1x = end2 == 0 ? ax1 : ax0;
        double ring1y = end2 == 0 ? ay1 : ay0;
        double ring1z = end2 == 0 ? az1 : az0;
        double ring2x = end2 == 0 ? ax0 : ax1;
        double ring2y = end2 == 0 ? ay0 : ay1;
        double ring2z = end2 == 0 ? az0 : az1;
        vertex(consumer, matrix, normal,
            point.f_82479_ + ring1x * width, point.f_82480_ + ring1y * width,
            point.f_82481_ + ring1z * width, x * sign, y * sign, z * sign, 1F, 0F,
            red, green, blue, light);
        for (int step = 0; step < 2; step++) {
          vertex(consumer, matrix, normal,
              point.f_82479_ + ring2x * width, point.f_82480_ + ring2y * width,
              point.f_82481_ + ring2z * width, x * sign, y * sign, z * sign, 1F, 1F,
              red, green, blue, light);
        }
      }
    }
  }

  private static void vertex(VertexConsumer consumer, Matrix4f matrix,
      Matrix3f normal, double x, double y, double z, double nx, double ny,
      double nz, float u, float v, int red, int green, int blue, int light) {
    // Writes one vertex with the pose and normal matrices applied, opaque colour, the given UV and
    // light, and the no-overlay value.
    consumer.m_252986_(matrix, (float) x, (float) y, (float) z)
        .m_6122_(red, green, blue, 255).m_7421_(u, v)
        .m_86008_(OverlayTexture.f_118083_).m_85969_(light)
        .m_252939_(normal, (float) nx, (float) ny, (float) nz).m_5752_();
  }
}
