/*
 * GeckoLib render layer that draws extra vertex data attached to bones of the Luffy rig. On first
 * use it reads a JSON resource that maps bone names to flat float arrays and caches the result.
 * For each rendered bone that has an entry, it sends every eight-float vertex (position, UV,
 * normal) through the bone's current pose into a buffer for the elbaph_luffy texture. Nothing is
 * drawn while ElbaphLuffyModel reports a gear four form, or for hidden bones.
 */
package com.obtevan.demoniclegends.client;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Vector3f;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/** Cached static geometry rigidly attached to the MCreator rig. */
public final class ElbaphAccessoryLayer extends GeoRenderLayer<LuffyWanoCountryEntity> {
    private static final ResourceLocation MESH = new ResourceLocation(
            "demoniclegends", "models/entity/elbaph_accessories.json");
    /**
     * Null until meshes() completes once; after that it keeps the same map for the life of the
     * layer.
     */
    private Map<String, float[]> meshes;

    public ElbaphAccessoryLayer(GeoRenderer<LuffyWanoCountryEntity> renderer) {
        super(renderer);
    }

    /**
     * Fills a local map and assigns the field only at the end, so a failed load leaves the field
     * null and the next call tries again.
     */
    private Map<String, float[]> meshes() {
        if (meshes == null) {
            Map<String, float[]> loaded = new HashMap<>();
            try (var reader = new InputStreamReader(
                    Minecraft.m_91087_().m_91098_().m_215593_(MESH).m_215507_(),
                    StandardCharsets.UTF_8)) {
                for (var entry : JsonParser.parseReader(reader)
                        .getAsJsonObject().entrySet()) {
                    var array = entry.getValue().getAsJsonArray();
                    // Each array must hold a multiple of 32 floats, which is four vertices of
                    // eight floats, or one quad. For example, 64 floats give two quads, while 40
                    // floats fail.
                    if (array.size() % 32 != 0) {
                        throw new IllegalArgumentException(
                                "Invalid accessory quad " + entry.getKey());
                    }
                    var floats = new float[array.size()];
                    for (var i = 0; i < floats.length; i++) {
                        floats[i] = array.get(i).getAsFloat();
                    }
                    loaded.put(entry.getKey(), floats);
                }
            } catch (Exception exception) {
                throw new IllegalStateException("Elbaph accessory mesh", exception);
            }
            meshes = loaded;
        }
        return meshes;
    }

    @Override
    public void renderForBone(PoseStack poseStack, LuffyWanoCountryEntity animatable,
                              GeoBone bone, RenderType type, MultiBufferSource source,
                              VertexConsumer buffer, float partialTick, int light, int overlay) {
        // gearFour is non-zero only for an ElbaphLuffyEntity in a gear four form. Other entities
        // and the base form get the accessories.
        if (ElbaphLuffyModel.gearFour(animatable) != 0 || bone.isHidden()) return;
        // A key must match the bone name exactly; bones without an entry draw nothing.
        var quads = meshes().get(bone.getName());
        if (quads == null) return;
        // The matrices are taken from the top of the stack, so the vertices follow the bone's
        // transform. The normal matrix is copied into a new Matrix3f.
        var pose = poseStack.m_85850_().m_252922_();
        var normal = pose.normal(new Matrix3f());
        var scratch = new Vector3f();
        // Takes its own buffer from the source for the fixed elbaph_luffy texture and ignores the
        // type and buffer passed in.
        var vertices = source.m_6299_(RenderType.m_110458_(
                new ResourceLocation("demoniclegends",
                        "textures/entity/elbaph_luffy.png")));
        // Each step of 8 reads one vertex: floats 0–2 are the position, 3–4 the UV, and 5–7 the
        // normal. With index 8, the second vertex reads floats 8 to 15.
        for (var index = 0; index < quads.length; index += 8) {
            // The stored normal is rotated by the pose normal matrix and renormalised in one
            // reused vector. Each vertex is white and fully opaque, with the caller's overlay and
            // light.
            normal.transform(scratch.set(quads[index + 5], quads[index + 6], quads[index + 7])).normalize();
            vertices.m_252986_(pose, quads[index], quads[index + 1], quads[index + 2])
                    .m_6122_(255, 255, 255, 255)
                    .m_7421_(quads[index + 3], quads[index + 4])
                    .m_86008_(overlay)
                    .m_85969_(light)
                    .m_5601_(scratch.x, scratch.y, scratch.z)
                    .m_5752_();
        }
    }
}
