/*
 * Adds attachment meshes to players for whom HybridPlayer154.active is true. The layer is
 * registered on every player renderer. It loads a 13-bone model once and builds a matrix per bone:
 * roots take the transform of the player model part their name maps to, and children copy their
 * parent's matrix. Wings and tail sway over time. The result is drawn through
 * ImuMeshCache.renderFiltered, or by emitting vertices directly when that returns false. hand
 * reuses one shared instance to draw only the arm-scale bones of a single arm. The per-bone arrays
 * are overwritten on every call.
 */
package com.obtevan.demoniclegends.update19882.client;

import com.obtevan.demoniclegends.client.Geometry;
import com.obtevan.demoniclegends.update19882.HybridPlayer154;
import com.obtevan.neronaimu.client.ImuMeshCache;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.MOD)
public final class HybridLayer154 extends RenderLayer<AbstractClientPlayer,
        PlayerModel<AbstractClientPlayer>> {
    private record Asset(Geometry geometry, ImuMeshCache cache) {}
    private static final ResourceLocation TEXTURE = new ResourceLocation(
            "demoniclegends",
            "textures/entity/loki_player_attachments154.png");
    /**
     * Set on first successful load and then kept. A failed load leaves it null, so the next call
     * retries.
     */
    private static Asset asset;
    /**
     * Sized for exactly 13 bones, and render throws if the model has any other count. The
     * constructor fills them, so render only calls set and transform and allocates nothing per
     * frame.
     */
    private final Matrix4f[] matrices = new Matrix4f[13];
    private final Matrix3f[] normals = new Matrix3f[13];
    private final boolean[] visible = new boolean[13];
    private final Vector4f vertex = new Vector4f();
    private final Vector3f normal = new Vector3f();

    private static Asset asset() {
        if (asset != null) return asset;
        try (InputStream stream = HybridLayer154.class.getResourceAsStream(
                "/assets/demoniclegends/models/entity/loki_player_attachments154.wgb")) {
            Geometry geometry = Geometry.read(Objects.requireNonNull(stream));
            // Polygon index equals bone index, so the cache and the matrix arrays line up one to
            // one.
            float[][] polygons = new float[geometry.bones.size()][];
            for (int index = 0; index < polygons.length; index++)
                polygons[index] = geometry.bones.get(index).vertices();
            return asset = new Asset(geometry, new ImuMeshCache(polygons,
                    new boolean[polygons.length]));
        } catch (IOException exception) {
            throw new IllegalStateException("Missing player hybrid attachments", exception);
        }
    }

    public HybridLayer154(PlayerRenderer renderer) {
        super(renderer);
        for (int index = 0; index < matrices.length; index++) {
            matrices[index] = new Matrix4f();
            normals[index] = new Matrix3f();
        }
    }

    @SubscribeEvent
    public static void layers(EntityRenderersEvent.AddLayers event) {
        for (String skin : event.getSkins()) {
            // Wraps each skin's PlayerRenderer in its own layer instance.
            if ((Object) event.getSkin(skin) instanceof PlayerRenderer renderer)
                renderer.m_115326_(new HybridLayer154(renderer));
        }
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource source, int light,
                        AbstractClientPlayer player, float limbSwing,
                        float limbSwingAmount, float partialTick, float ageInTicks, float yaw,
                        float pitch) {
        // Passing null as onlyArm makes every bone visible and enables sway.
        if (!HybridPlayer154.active(player) || player.m_20145_() || player.m_5833_()) return;
        render(pose, source, light, player, m_117386_(), ageInTicks, null);
    }

    private static ModelPart part(PlayerModel<?> model, String name) {
        // Matched by prefix, with "horns" matched exactly. Any other name falls back to f_102810_;
        // for example, "left_arm_scales" maps to f_102812_.
        return name.startsWith("left_arm") ? model.f_102812_
                : name.startsWith("right_arm") ? model.f_102811_
                : name.startsWith("left_three") ? model.f_102814_
                : name.startsWith("right_three") ? model.f_102813_
                : name.equals("horns") ? model.f_102808_ : model.f_102810_;
    }

    private void render(PoseStack pose, MultiBufferSource source, int light,
                        AbstractClientPlayer player, PlayerModel<?> model, float age, ModelPart onlyArm) {
        Asset loaded = asset();
        if (loaded.geometry.bones.size() != matrices.length)
            throw new IllegalStateException("Hybrid attachment bone count");
        for (int index = 0; index < matrices.length; index++) {
            Geometry.Bone bone = loaded.geometry.bones.get(index);
            String name = bone.name();
            ModelPart mannequin = part(model, name);
            boolean arm = name.contains("arm_scales");
            // In arm mode a bone shows only if its name contains arm_scales and its mapped part is
            // the very same object as onlyArm.
            visible[index] = onlyArm == null || (arm && mannequin == onlyArm);
            // Children copy the parent's finished matrix, including any sway, so parents must come
            // first.
            if (bone.parent() >= 0) matrices[index].set(matrices[bone.parent()]);
            else {
                // The push and pop keep the caller's PoseStack unchanged even if m_104299_ throws.
                pose.m_85836_();
                try {
                    mannequin.m_104299_(pose);
                    matrices[index].set(pose.m_85850_().m_252922_());
                } finally { pose.m_85849_(); }
                if (arm && player.m_108564_().equals("slim")) {
                    float side = name.startsWith("left") ? 1f : -1f;
                    // For the left side, x maps to 0.5/16 + 0.75 * (x - 1/16). So x = 1/16 lands
                    // on 0.5/16, narrowing the arm to three quarters about that line.
                    matrices[index].translate(side * .5f / 16f, 0f, 0f)
                            .scale(.75f, 1f, 1f).translate(-side / 16f, 0f, 0f);
                }
            }
            float motion = 0f;
            if (onlyArm == null) {
                // Wings swing in opposite directions on each side, by at most 0.035 rad when
                // m_20096_() is true and 0.12 otherwise.
                if (name.endsWith("wing"))
                    motion = (name.startsWith("left") ? 1 : -1)
                            * (float) Math.sin(age * .08f)
                            * (player.m_20096_() ? .035f : .12f);
                else if (name.startsWith("tail_"))
                    motion = (float) Math.sin(age * .065f + index * .48f) * .025f;
            }
            if (motion != 0f)
                matrices[index].translate(bone.x(), bone.y(), bone.z())
                        .rotateY(motion).translate(-bone.x(), -bone.y(), -bone.z());
            // Taken after all transforms, so normals follow the slim squash and the sway.
            matrices[index].normal(normals[index]);
        }
        // A true result means the cache drew everything; false falls through to manual emission.
        if (loaded.cache.renderFiltered(TEXTURE, source, matrices, normals, visible,
                light, OverlayTexture.f_118083_)) return;
        VertexConsumer consumer = source.m_6299_(RenderType.m_110458_(TEXTURE));
        for (int index = 0; index < matrices.length; index++) {
            if (!visible[index]) continue;
            float[] polygon = loaded.geometry.bones.get(index).vertices();
            // Each vertex is 8 floats: position 0 to 2, UV 3 to 4, normal 5 to 7. w = 1 lets
            // translation apply, and normals are renormalised because scaling changes their
            // length.
            for (int cursor = 0; cursor < polygon.length; cursor += 8) {
                matrices[index].transform(vertex.set(polygon[cursor], polygon[cursor + 1],
                        polygon[cursor + 2], 1f));
                normals[index].transform(normal.set(polygon[cursor + 5],
                        polygon[cursor + 6], polygon[cursor + 7])).normalize();
                consumer.m_5483_(vertex.x, vertex.y, vertex.z)
                        .m_6122_(255, 255, 255, 255)
                        .m_7421_(polygon[cursor + 3], polygon[cursor + 4])
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                        .m_5601_(normal.x, normal.y, normal.z).m_5752_();
            }
        }
    }

    public static void hand(PlayerRenderer renderer, PoseStack pose, MultiBufferSource source,
                            int light, AbstractClientPlayer player, ModelPart arm) {
        if (!HybridPlayer154.active(player) || player.m_20145_()) return;
        // Created lazily from the first renderer seen and then shared for all later calls.
        if (hands == null) hands = new HybridLayer154(renderer);
        // Sway is off in arm mode, so the age argument here does not move anything.
        hands.render(pose, source, light, player, renderer.m_7200_(), player.f_19797_, arm);
    }

    private static HybridLayer154 hands;
}
