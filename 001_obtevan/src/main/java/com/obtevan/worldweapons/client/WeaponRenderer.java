/*
 * Draws weapon items from JSON geometry: each item id maps to a
 * namespace:weapon_models/<path>.json resource, which Gson parses into Model, Part, Face and Key
 * objects that stay cached per id until clearCache. Rendering derives an animation time from the
 * world clock, then walks the part tree from each parentless part. It applies interpolated
 * keyframe rotation and scale, and emits each face as a textured quad. Parts name their parent,
 * and children are found by scanning the whole part list.
 */
package com.obtevan.worldweapons.client;

import com.google.gson.Gson;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

public final class WeaponRenderer extends BlockEntityWithoutLevelRenderer {
    private final Gson gson = new Gson();
    private final Map<ResourceLocation, Model> cache = new HashMap<>();

    public WeaponRenderer() {
        super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
    }

    public void clearCache() {
        cache.clear();
    }

    private Model load(ResourceLocation item) {
        // For demoniclegends:gram_sword this reads demoniclegends:weapon_models/gram_sword.json.
        ResourceLocation path = new ResourceLocation(item.m_135827_(), "weapon_models/" + item.m_135815_() + ".json");
        try (InputStreamReader reader = new InputStreamReader(Minecraft.m_91087_().m_91098_().m_215593_(path).m_215507_(), StandardCharsets.UTF_8)) {
            Model result = gson.fromJson(reader, Model.class);
            if (result.parts == null || result.parts.isEmpty()) {
                throw new IllegalArgumentException("No model parts: " + path);
            }
            return result;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load weapon geometry " + path, e);
        }
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack poses, MultiBufferSource buffers, int light, int overlay) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (id == null) {
            return;
        }

        Model model;
        try {
            // computeIfAbsent stores nothing when load throws, so a broken model is tried again on
            // every render call and the item is skipped each time.
            model = cache.computeIfAbsent(id, this::load);
        } catch (IllegalStateException e) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // With a level loaded, ticks is the game time plus the partial tick; without one, it falls
        // back to the Util clock value divided by 50.
        double ticks = mc.f_91073_ == null ? Util.m_137550_() / 50.0 : mc.f_91073_.m_46467_() + mc.m_91296_();
        // Seconds are wrapped into the animation length: 50 ticks with length 2 gives 2.5 % 2 =
        // 0.5.
        float time = (float) ((ticks / 20.0) % model.length);
        ResourceLocation texture = new ResourceLocation(model.texture);
        VertexConsumer output = ItemRenderer.m_115222_(buffers, RenderType.m_110458_(texture), true, stack.m_41790_());

        for (Part part : model.parts) {
            // Only root parts start here; a part whose parent matches no name is never drawn.
            if (part.parent == null) {
                drawPart(part, model, time, new float[] {0.0F, 0.0F, 0.0F}, poses, output, light, overlay);
            }
        }
    }

    private void drawPart(Part part, Model model, float time, float[] parentOrigin, PoseStack poses, VertexConsumer output, int light, int overlay) {
        poses.m_85836_();
        // The offset is measured from the parent's origin and scaled by 1/16, so a child at y 12
        // under a parent at y 8 moves 0.25 along y.
        poses.m_85837_((part.origin[0] - parentOrigin[0]) / 16.0, (part.origin[1] - parentOrigin[1]) / 16.0, (part.origin[2] - parentOrigin[2]) / 16.0);

        float[] rotation = {0.0F, 0.0F, 0.0F};
        float[] scale = {1.0F, 1.0F, 1.0F};
        if (part.motion != null && !part.motion.isEmpty()) {
            // Pick the keyframe pair surrounding the current time and interpolate between them
            Key from = part.motion.get(0);
            Key to = from;
            // Keys must be sorted by time for this scan to work. If time falls outside every
            // consecutive pair, from and to both stay on the first key, delta is 0, and that key's
            // values are used.
            for (int i = 0; i < part.motion.size() - 1; i++) {
                if (time >= part.motion.get(i).time && time <= part.motion.get(i + 1).time) {
                    from = part.motion.get(i);
                    to = part.motion.get(i + 1);
                    break;
                }
            }

            // With keys at 0 and 1 and a time of 0.25, delta is 0.25, so a rotation going from 0
            // to 40 becomes 10.
            float delta = to.time == from.time ? 0.0F : (time - from.time) / (to.time - from.time);
            for (int axis = 0; axis < 3; axis++) {
                rotation[axis] = from.rotation[axis] + delta * (to.rotation[axis] - from.rotation[axis]);
                scale[axis] = from.scale[axis] + delta * (to.scale[axis] - from.scale[axis]);
            }
        }

        poses.m_252781_(Axis.f_252403_.m_252977_(rotation[2]));
        poses.m_252781_(Axis.f_252436_.m_252977_(rotation[1]));
        poses.m_252781_(Axis.f_252529_.m_252977_(rotation[0]));
        poses.m_85841_(scale[0], scale[1], scale[2]);

        PoseStack.Pose pose = poses.m_85850_();
        for (Face face : part.quads) {
            float[][] v = face.vertices;
            // The normal is the cross product of the two edges leaving vertex 0, so vertex winding
            // sets its direction; each face needs four vertices and four uv pairs.
            Vector3f normal = new Vector3f(v[1][0] - v[0][0], v[1][1] - v[0][1], v[1][2] - v[0][2]);
            normal.cross(new Vector3f(v[2][0] - v[0][0], v[2][1] - v[0][1], v[2][2] - v[0][2])).normalize();
            for (int i = 0; i < 4; i++) {
                output.m_252986_(pose.m_252922_(), v[i][0] / 16.0F, v[i][1] / 16.0F, v[i][2] / 16.0F)
                        .m_6122_(255, 255, 255, 255)
                        .m_7421_(face.uv[i][0], face.uv[i][1])
                        .m_86008_(overlay)
                        .m_85969_(light)
                        .m_252939_(pose.m_252943_(), normal.x(), normal.y(), normal.z())
                        .m_5752_();
            }
        }

        // Children take this part's origin as their reference and are drawn while this part's
        // transforms are still on poses, so they follow it.
        for (Part child : model.parts) {
            if (part.name.equals(child.parent)) {
                drawPart(child, model, time, part.origin, poses, output, light, overlay);
            }
        }

        poses.m_85849_();
    }

    private static final class Model {
        String texture;
        float length;
        List<Part> parts;
    }

    private static final class Part {
        String name;
        String parent;
        float[] origin;
        List<Face> quads;
        List<Key> motion;
        boolean flame;
    }

    private static final class Face {
        float[][] vertices;
        float[][] uv;
    }

    private static final class Key {
        float time;
        float[] rotation;
        float[] scale;
    }
}
