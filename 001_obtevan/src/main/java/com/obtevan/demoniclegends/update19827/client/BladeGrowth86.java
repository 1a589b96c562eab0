/*
 * Blends a base baked model into an overlay model along one axis by a progress from 0 to 1, with
 * per-model-key Bounds read once from a bundled JSON resource. model returns the base, the
 * overlay, or a Growth wrapper for one of 63 quantized stages, reusing the last wrapper built for
 * the same base. Growth pairs base and overlay quads by index, and split cuts each pair at a
 * height derived from the Bounds, keeping the overlay on one side of the cut and the base on the
 * other. Split lists are cached in each wrapper per state, side and layer.
 */
package com.obtevan.demoniclegends.update19827.client;

import com.obtevan.demoniclegends.update19827.Clip86;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.BakedModelWrapper;
import net.minecraftforge.client.model.data.ModelData;

/** Builds one deterministic overlay for the actual blade baked model. */
public final class BladeGrowth86 {
    /**
     * axis picks the vertex coordinate 0 to 2 to cut along, min and max span the cut's travel, and
     * reverse makes it travel from max down to min.
     */
    public record Bounds(int axis, float min, float max, boolean reverse) {
    }

    /**
     * Built during class initialization, so a missing resource or read failure fails the class
     * load with the wrapped exception.
     */
    private static final Map<String, Bounds> BOUNDS = load();
    // Last wrapper built per base model; the whole map is dropped once it grows past 128 entries.
    private static final Map<BakedModel, Growth> LAST = new IdentityHashMap<>();

    private BladeGrowth86() {
    }

    private static Map<String, Bounds> load() {
        try (InputStream stream = BladeGrowth86.class.getResourceAsStream("/assets/demoniclegends/haki19827/growth.json")) {
            if (stream == null) {
                throw new FileNotFoundException("Blade growth bounds");
            }
            JsonObject root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            Map<String, Bounds> result = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                JsonObject object = entry.getValue().getAsJsonObject();
                result.put(entry.getKey(), new Bounds(object.get("axis").getAsInt(), object.get("min").getAsFloat(),
                        object.get("max").getAsFloat(), object.get("reverse").getAsBoolean()));
            }
            return Map.copyOf(result);
        } catch (IOException exception) {
            throw new IllegalStateException(exception);
        }
    }

    public static void clear() {
        LAST.clear();
    }

    public static BakedModel model(ResourceLocation key, BakedModel base, BakedModel overlay, float progress) {
        if (progress <= 0.0F || overlay == base) {
            return base;
        }
        if (progress >= 1.0F) {
            return overlay;
        }
        Bounds bounds = BOUNDS.get(key.toString());
        // A key without bounds shows the full overlay at any progress above zero.
        if (bounds == null) {
            return overlay;
        }
        int stage = Math.max(1, Math.min(63, (int) (progress * 64.0F)));
        Growth last = LAST.get(base);
        // Reused only for the same overlay and stage; any other combination builds a new wrapper,
        // whose quad cache starts empty.
        if (last != null && last.overlay == overlay && last.stage == stage) {
            return last;
        }
        if (LAST.size() > 128) {
            LAST.clear();
        }
        Growth model = new Growth(base, overlay, bounds, stage);
        LAST.put(base, model);
        return model;
    }

    public static List<BakedQuad> split(BakedQuad base, BakedQuad overlay, Bounds bounds, float progress) {
        if (progress <= 0.0F) {
            return List.of(base);
        }
        if (progress >= 1.0F) {
            return List.of(overlay);
        }
        // Pairs with the same m_173410_ value and identical vertex ints need no clipping.
        if (base.m_173410_() == overlay.m_173410_() && Arrays.equals(base.m_111303_(), overlay.m_111303_())) {
            return List.of(base);
        }
        List<BakedQuad> result = new ArrayList<>(4);
        // With min 0, max 1 and progress 0.25 the cut is 0.25, or 0.75 when reversed.
        float cut = bounds.reverse() ? bounds.max() - (bounds.max() - bounds.min()) * progress
                : bounds.min() + (bounds.max() - bounds.min()) * progress;
        // Unreversed, the overlay keeps the side at or below the cut and the base the side above,
        // so at 0.25 the overlay covers 0 to 0.25; reversed, both sides swap.
        clip(result, overlay, bounds.axis(), cut, !bounds.reverse());
        clip(result, base, bounds.axis(), cut, bounds.reverse());
        return result;
    }

    private static void clip(List<BakedQuad> result, BakedQuad source, int axis, float cut, boolean low) {
        int[] data = source.m_111303_();
        // Vertex data is read as four equal blocks; offsets 0 to 2 and 4 to 5 of each are taken as
        // floats in the x,y,z,u,v order Clip86 uses, so a block shorter than 6 is passed through
        // unclipped.
        int stride = data.length / 4;
        if (stride < 6) {
            result.add(source);
            return;
        }
        float[][] polygon = new float[4][5];
        for (int vertex = 0; vertex < 4; vertex++) {
            for (int component = 0; component < 3; component++) {
                polygon[vertex][component] = Float.intBitsToFloat(data[vertex * stride + component]);
            }
            polygon[vertex][3] = Float.intBitsToFloat(data[vertex * stride + 4]);
            polygon[vertex][4] = Float.intBitsToFloat(data[vertex * stride + 5]);
        }
        for (float[][] clipped : Clip86.quads(Clip86.half(polygon, axis, cut, low))) {
            // Each piece starts from a copy of the source data, so every int outside the rewritten
            // offsets is carried over unchanged.
            int[] vertices = data.clone();
            for (int vertex = 0; vertex < 4; vertex++) {
                for (int component = 0; component < 3; component++) {
                    vertices[vertex * stride + component] = Float.floatToRawIntBits(clipped[vertex][component]);
                }
                vertices[vertex * stride + 4] = Float.floatToRawIntBits(clipped[vertex][3]);
                vertices[vertex * stride + 5] = Float.floatToRawIntBits(clipped[vertex][4]);
            }
            result.add(new BakedQuad(vertices, source.m_111305_(), source.m_111306_(), source.m_173410_(), source.m_111307_()));
        }
    }

    /**
     * Holds one stage for its lifetime; its face cache is never cleared and goes only when model
     * replaces it in LAST or LAST is cleared.
     */
    public static final class Growth extends BakedModelWrapper<BakedModel> {
        final BakedModel overlay;

        record Key(BlockState state, Direction direction, RenderType layer) {
        }

        final Bounds bound;
        final int stage;
        final Map<Key, List<BakedQuad>> faces = new HashMap<>();

        Growth(BakedModel base, BakedModel overlay, Bounds bounds, int stage) {
            super(base);
            this.overlay = overlay;
            this.bound = bounds;
            this.stage = stage;
        }

        @Override
        public List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random) {
            return getQuads(state, side, random, ModelData.EMPTY, null);
        }

        @Override
        public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random, ModelData data,
                                        RenderType layer) {
            Key key = new Key(state, side, layer);
            return faces.computeIfAbsent(key, ignored -> {
                // Both models get fresh randoms with the same seed so any random-dependent quad
                // choice lines up index for index.
                long seed = 42L;
                List<BakedQuad> baseFaces = originalModel.getQuads(state, side, RandomSource.m_216335_(seed), data, layer);
                List<BakedQuad> overlayFaces = overlay.getQuads(state, side, RandomSource.m_216335_(seed), data, layer);
                // Lists that differ in length cannot be paired, so the base faces are used
                // unchanged.
                if (baseFaces.size() != overlayFaces.size()) {
                    return baseFaces;
                }
                List<BakedQuad> result = new ArrayList<>(baseFaces.size() + 12);
                for (int index = 0; index < baseFaces.size(); index++) {
                    result.addAll(split(baseFaces.get(index), overlayFaces.get(index), bound, stage / 64.0F));
                }
                return List.copyOf(result);
            });
        }

        @Override
        public BakedModel applyTransform(ItemDisplayContext context, PoseStack poseStack, boolean leftHand) {
            // The base applies its transform to the pose stack, but this wrapper is returned so
            // its split quads are what gets rendered.
            originalModel.applyTransform(context, poseStack, leftHand);
            return this;
        }

        @Override
        public List<BakedModel> getRenderPasses(ItemStack stack, boolean fabulous) {
            // A single pass of this wrapper instead of the wrapped model's passes.
            return List.of(this);
        }
    }
}
