/*
 * Draws a summoned pentagram and the shotgun that rises out of it. The pentagram itself goes
 * through PentagramRenderer.draw. Then, while the entity reports any emergence, every quad of the
 * shared model's bones except the one named "pentagram" is moved into place with the `world`
 * matrix. During the early cast, each quad is cut against a plane so only the part in front of it
 * shows, and the result is sent as quads. The model is read once into a static field by the first
 * renderer built. The vertex and matrix fields are scratch space reused for every quad, and `emit`
 * reads `tmpNormal` as the caller last set it.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.ShotgunPentagram;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class ShotgunPentagramRenderer extends EntityRenderer<ShotgunPentagram> {
    private static final net.minecraft.resources.ResourceLocation TEXTURE = new net.minecraft.resources.ResourceLocation("demoniclegends", "textures/entity/pentagram_shotgun.png");
    /**
     * Shared by every instance and loaded by whichever constructor runs first, so later instances
     * skip the resource read.
     */
    private static Geometry geometry;

    /**
     * Scratch vectors; `tmpNormal` holds the current quad's normal, which `emit` writes unchanged
     * onto every vertex of that quad.
     */
    private final Vector3f tmpPosition = new Vector3f(), tmpNormal = new Vector3f();
    private final Matrix4f world = new Matrix4f();
    private final Matrix3f normal = new Matrix3f(), gunNormal = new Matrix3f();
    /**
     * Each point is x, y, z, u, v; cutting a quad against one plane yields at most five points, so
     * eight slots leave room.
     */
    private final float[][] polygon = new float[8][5];
    private final float[][] clipped = new float[8][5];

    public ShotgunPentagramRenderer(EntityRendererProvider.Context context) {
        super(context);
        f_114477_ = 0;
        // A missing or unreadable model fails construction with IllegalStateException and keeps
        // the cause, rather than leaving `geometry` null for `m_7392_` to hit.
        if (geometry == null) {
            try {
                geometry = Geometry.read(Minecraft.m_91087_().m_91098_().m_215593_(new net.minecraft.resources.ResourceLocation("demoniclegends", "models/entity/pentagram_shotgun.wgb")).m_215507_());
            } catch (Exception exception) {
                throw new IllegalStateException("Missing pentagram shotgun model", exception);
            }
        }
    }

    @Override
    public net.minecraft.resources.ResourceLocation m_5478_(ShotgunPentagram entity) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(ShotgunPentagram entity, float rotation, float subtick, PoseStack pose, MultiBufferSource buffers, int light) {
        pose.m_85836_();
        pose.m_252781_(Axis.f_252436_.m_252977_(180f - entity.portalYaw()));
        pose.m_252781_(Axis.f_252529_.m_252977_(90f));
        PentagramRenderer.draw(pose, buffers, 2.4f, entity.age() + subtick, 64f);
        pose.m_85849_();

        float appear = entity.emergence(subtick);
        // Below 0.002 emergence the gun is skipped entirely, so no quads are sent while it is
        // hidden.
        if (appear > 0.002d) {
            pose.m_85836_();
            pose.m_252781_(Axis.f_252436_.m_252977_(180f - entity.portalYaw()));
            // The offset from the entity to the gun origin is turned by yaw − 180 in radians, the
            // negated angle of the pose rotation just applied.
            var center = entity.gunOrigin(subtick).m_82546_(entity.m_20182_()).m_82524_((float) Math.toRadians(entity.portalYaw() - 180f));
            // JOML post-multiplies, so a model vertex is scaled by 0.55 first, then pitched, then
            // turned by the yaw difference, then translated to `center`.
            world.identity().translate((float) center.f_82479_, (float) center.f_82480_, (float) center.f_82481_)
                    .rotateY((float) Math.toRadians(entity.portalYaw() - entity.drawingYaw(subtick)))
                    .rotateX((float) Math.toRadians(entity.gunPitch()))
                    .scale(0.55f);
            // The normal matrix combines the pose's normal matrix with the gun transform's, so
            // face normals follow both rotations.
            normal.set(pose.m_85850_().m_252943_()).mul(world.normal(gunNormal));
            var consumer = buffers.m_6299_(RenderType.m_110473_(TEXTURE));
            // Alpha stays fully opaque until age 86, then follows emergence: appear 0.5 gives
            // (int)127.5 = 127.
            int alpha = entity.age() < 86 ? 255 : (int) (255f * appear);
            boolean clip = entity.castTime(subtick) < 2.1f;
            for (var bone : geometry.bones) {
                // This bone is skipped because the pentagram was already drawn above by
                // PentagramRenderer.
                if (bone.name().equals("pentagram")) continue;
                float[] data = bone.vertices();
                // Bones whose names start with "rune" use a fixed light value instead of the light
                // passed in.
                int paint = bone.name().startsWith("rune") ? 15728880 : light;
                // Each vertex takes 8 floats (position, uv, normal) and each quad takes 4
                // vertices, hence the step of 32.
                for (int index = 0; index < data.length; index += 32) {
                    for (int vertex = 0; vertex < 4; vertex++) {
                        int offset = index + vertex * 8;
                        world.transformPosition(tmpPosition.set(data[offset], data[offset + 1], data[offset + 2]));
                        var point = polygon[vertex];
                        point[0] = tmpPosition.x;
                        point[1] = tmpPosition.y;
                        point[2] = tmpPosition.z;
                        point[3] = data[offset + 3];
                        point[4] = data[offset + 4];
                    }
                    // While clipping, keep only the part of the quad with z >= 0.025
                    int count = 0;
                    // This is one-plane polygon clipping: inside points are kept, and a new point
                    // is inserted wherever an edge crosses z = 0.025. For example, z 0 to 0.1
                    // gives mix = 0.025 / 0.1 = 0.25, which also interpolates uv. With `clip`
                    // false, all four corners pass and count is 4.
                    for (int vertex = 0; vertex < 4; vertex++) {
                        var first = polygon[vertex];
                        var second = polygon[(vertex + 1) % 4];
                        boolean firstInside = !clip || first[2] >= 0.025f;
                        boolean secondInside = !clip || second[2] >= 0.025f;
                        if (firstInside) System.arraycopy(first, 0, clipped[count++], 0, 5);
                        if (firstInside != secondInside) {
                            float mix = (0.025f - first[2]) / (second[2] - first[2]);
                            var cut = clipped[count++];
                            for (int part = 0; part < 5; part++) cut[part] = first[part] + (second[part] - first[part]) * mix;
                        }
                    }
                    // A quad lying fully behind the plane leaves no points to draw.
                    if (count < 3) continue;
                    // The whole polygon uses the normal of the quad's first vertex.
                    normal.transform(tmpNormal.set(data[index + 5], data[index + 6], data[index + 7]));
                    // Each fan triangle goes out as a quad with its last vertex repeated
                    for (int vertex = 1; vertex < count - 1; vertex++) {
                        emit(consumer, pose, clipped[0], paint, alpha);
                        emit(consumer, pose, clipped[vertex], paint, alpha);
                        emit(consumer, pose, clipped[vertex + 1], paint, alpha);
                        emit(consumer, pose, clipped[vertex + 1], paint, alpha);
                    }
                }
            }
            pose.m_85849_();
        }
        super.m_7392_(entity, rotation, subtick, pose, buffers, light);
    }

    private void emit(VertexConsumer consumer, PoseStack pose, float[] point, int light, int alpha) {
        // The point, already in gun space, is mapped through the pose's current matrix, so `emit`
        // must run while the pose state set in `m_7392_` is active.
        pose.m_85850_().m_252922_().transformPosition(tmpPosition.set(point[0], point[1], point[2]));
        consumer.m_5483_(tmpPosition.x, tmpPosition.y, tmpPosition.z).m_6122_(255, 255, 255, alpha).m_7421_(point[3], point[4]).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_5601_(tmpNormal.x, tmpNormal.y, tmpNormal.z).m_5752_();
    }
}
