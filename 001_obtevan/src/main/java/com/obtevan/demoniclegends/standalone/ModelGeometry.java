/*
 * Loads a model's gzip-compressed binary geometry and its JSON animation files, keeping each
 * result in static caches keyed by model name or resource. The constructor reads the stream
 * strictly in order: header, textures, root transform, then each bone with its cubes, then baked
 * animations. Each cube's floats are regrouped into per-bone, per-texture vertex arrays while
 * per-bone and whole-model bounding boxes are built. `clearCache` drops both caches so the next
 * `get` or `loadAnimations` reads the resources again.
 */
package com.obtevan.demoniclegends.standalone;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.zip.GZIPInputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Carregamento, interpretacao e cache do binario de geometria de uma entidade Blockbench
 * (ossos, cubos por textura e animacoes) e dos arquivos de animacao em JSON.
 */
@OnlyIn(Dist.CLIENT)
public final class ModelGeometry {
    /**
     * Each cube is stored in the file as 24 floats: a texture index followed by these 23, which
     * are copied unchanged into `quads`.
     */
    static final int CUBE_STRIDE = 23; // floats por cubo em quads
    final String name;
    private final ResourceLocation[] textures;
    final int textureCount;
    final boolean flipped;
    final float[] rootTranslation = new float[3];
    final float[] rootRotation = new float[3];
    final String[] names;
    /**
     * Parent bone index per bone, as read from the stream; `ModelPose` treats a negative value as
     * having no parent.
     */
    final int[] parents;
    /**
     * Three floats per bone, so bone b uses indices b*3 to b*3+2; the same layout is used by
     * `boneRotations`.
     */
    final float[] pivots;
    final float[] boneRotations;
    final float[][][] quads; // [bone][texture] -> vertices (stride 23)
    /**
     * Six floats per bone: the minimum X/Y/Z followed by the maximum X/Y/Z of its cube vertices. A
     * bone with no cubes keeps the ±Float.MAX_VALUE starting values.
     */
    final float[] bounds;
    /** Cantos minimo e maximo do modelo inteiro (X/Y/Z), dos ossos que tem cubos. */
    final float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
    final float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
    /** Os modelos VCBB sao desenhados recortados (cutout), nao translucidos. */
    final boolean translucent = false;
    /**
     * Only the first bone with a given name is recorded, because the constructor uses
     * `putIfAbsent`.
     */
    final Map<String, Integer> boneIndices = new HashMap<>();
    final Map<String, ModelAnimation> animations = new HashMap<>();

    /**
     * A failed load is cached as `Optional.empty()`, so a broken model is logged once and is not
     * retried until `clearCache`.
     */
    private static final Map<String, Optional<ModelGeometry>> geometryCache = new HashMap<>();
    private static final Map<ResourceLocation, Map<String, ModelAnimation>> animationCache = new HashMap<>();

    /** Carrega (uma vez) o binario de um modelo; null se nao carregar. */
    public static ModelGeometry get(String modelName) {
        // Returns null rather than throwing, for any exception raised while opening or parsing the
        // resource.
        return geometryCache.computeIfAbsent(modelName, name -> {
            ResourceLocation location = new ResourceLocation("demoniclegends", "bbmodels/" + name + ".bin");
            try (InputStream raw = Minecraft.m_91087_().m_91098_().m_215595_(location)) {
                return Optional.of(new ModelGeometry(name, new DataInputStream(new BufferedInputStream(new GZIPInputStream(raw)))));
            } catch (Exception e) {
                StandaloneLog.LOGGER.error("Modelo Blockbench {} nao carregou", location, e);
                return Optional.empty();
            }
        }).orElse(null);
    }

    /** Mapa de animacoes do arquivo, em cache por recurso. Vazio se nao houver arquivo. */
    static Map<String, ModelAnimation> loadAnimations(ResourceLocation location) {
        // An empty map is also cached. A missing file returns it without logging, while any other
        // failure is logged as a warning.
        return animationCache.computeIfAbsent(location, loc -> {
            try (InputStream raw = Minecraft.m_91087_().m_91098_().m_215595_(loc)) {
                JsonObject root = JsonParser.parseReader(new InputStreamReader(raw, StandardCharsets.UTF_8)).getAsJsonObject();
                return ModelAnimation.parseAnimations(root, computeHeight(loc));
            } catch (FileNotFoundException e) {
                return Map.of();
            } catch (Exception e) {
                StandaloneLog.LOGGER.warn("Animacoes {} nao carregaram", loc, e);
                return Map.of();
            }
        });
    }

    /** Altura vertical (Y) do modelo, da base do cubo mais baixo ao topo do mais alto, a partir do geo.json; 32 se falhar. */
    private static float computeHeight(ResourceLocation animationLocation) {
        // Turns the animation path into its geometry path, e.g. "animations/imp.animation.json"
        // becomes "geo/imp.geo.json". `replace` rewrites every occurrence of each fragment.
        String path = animationLocation.m_135815_().replace("animations/", "geo/").replace(".animation.json", ".geo.json");
        ResourceLocation geo = new ResourceLocation(animationLocation.m_135827_(), path);
        try (InputStream in = Minecraft.m_91087_().m_91098_().m_215595_(geo)) {
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            float lowest = Float.MAX_VALUE, highest = -Float.MAX_VALUE;
            for (JsonElement g : root.getAsJsonArray("minecraft:geometry")) {
                for (JsonElement b : g.getAsJsonObject().getAsJsonArray("bones")) {
                    JsonObject bone = b.getAsJsonObject();
                    if (!bone.has("cubes")) continue;
                    for (JsonElement c : bone.getAsJsonArray("cubes")) {
                        JsonObject cube = c.getAsJsonObject();
                        float y = cube.getAsJsonArray("origin").get(1).getAsFloat();
                        lowest = Math.min(lowest, y);
                        highest = Math.max(highest, y + cube.getAsJsonArray("size").get(1).getAsFloat());
                    }
                }
            }
            // Example: cubes with origin Y -2 and size Y 10, plus origin Y 0 and size Y 4, give
            // lowest -2 and highest 8, so the height is 10. With no cubes, highest stays below
            // lowest and 32 is returned.
            return highest > lowest ? highest - lowest : 32f;
        } catch (Exception e) {
            return 32f;
        }
    }

    static void clearCache() {
        geometryCache.clear();
        animationCache.clear();
    }

    /** Textura pelo indice. */
    public ResourceLocation texture(int textureIndex) {
        return textures[textureIndex];
    }

    /** Textura de uma entidade na variante {@code variant} (0 = padrao). */
    static ResourceLocation textureLocation(String entityName, int variant) {
        // Variant 0 gives "textures/entities/bb/imp.png" and variant 2 gives
        // "textures/entities/bb/imp_2.png".
        return new ResourceLocation("demoniclegends",
                "textures/entities/bb/" + (variant == 0 ? entityName : entityName + "_" + variant) + ".png");
    }

    /** Indice do osso pelo nome (ou -1). */
    int boneIndex(String name) {
        Integer index = boneIndices.get(name);
        return index == null ? -1 : index;
    }

    /**
     * Truncates toward zero and clamps to [0, textureCount-1]. With two textures, 3.7 becomes 1
     * and -1 becomes 0.
     */
    private int clampIndex(float value) {
        return Math.max(0, Math.min(textureCount - 1, (int) value));
    }

    private ModelGeometry(String modelName, DataInputStream stream) throws Exception {
        this.name = modelName;
        byte[] magicBytes = new byte[4];
        stream.readFully(magicBytes);
        // The stream must begin with the four ASCII bytes "VCBB" followed by version int 1.
        // Anything else is rejected before other fields are read.
        if (!"VCBB".equals(new String(magicBytes, StandardCharsets.US_ASCII)) || stream.readInt() != 1) {
            throw new IllegalStateException("nao e um modelo VCBB v1");
        }

        textureCount = stream.readInt();
        textures = new ResourceLocation[textureCount];
        // Texture t maps to variant t of this model name, so texture 0 is the plain name.
        for (int t = 0; t < textureCount; t++) textures[t] = textureLocation(modelName, t);
        flipped = stream.readBoolean();
        for (int i = 0; i < 3; i++) rootTranslation[i] = stream.readFloat();
        for (int i = 0; i < 3; i++) rootRotation[i] = stream.readFloat();

        int boneCount = stream.readInt();
        names = new String[boneCount];
        parents = new int[boneCount];
        pivots = new float[boneCount * 3];
        boneRotations = new float[boneCount * 3];
        quads = new float[boneCount][][];
        bounds = new float[boneCount * 6];

        for (int b = 0; b < boneCount; b++) {
            names[b] = stream.readUTF();
            parents[b] = stream.readInt();
            for (int c = 0; c < 3; c++) pivots[b * 3 + c] = stream.readFloat();
            for (int c = 0; c < 3; c++) boneRotations[b * 3 + c] = stream.readFloat();
            // Bone records are read in file order, so a bone's index is its position in the
            // stream.
            boneIndices.putIfAbsent(names[b], b);

            int cubeCount = stream.readInt();
            // All cube floats for the bone are read first, because grouping them by texture needs
            // the counts before the arrays can be sized.
            float[] flat = new float[cubeCount * 24];
            for (int i = 0; i < flat.length; i++) flat[i] = stream.readFloat();

            int[] counts = new int[textureCount];
            // First pass: counts cubes per texture so each `quads[b][t]` is allocated at exactly
            // counts[t]*23 floats.
            for (int c = 0; c < cubeCount; c++) counts[clampIndex(flat[c * 24])]++;
            quads[b] = new float[textureCount][];
            int[] offsets = new int[textureCount];
            for (int t = 0; t < textureCount; t++) quads[b][t] = new float[counts[t] * 23];

            float[] box = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
            for (int c = 0; c < cubeCount; c++) {
                int texture = clampIndex(flat[c * 24]);
                // Second pass: copies the 23 floats after the texture index into the next free
                // slot for that texture, keeping file order within each texture.
                System.arraycopy(flat, c * 24 + 1, quads[b][texture], offsets[texture], 23);
                offsets[texture] += 23;
                for (int v = 0; v < 4; v++) {
                    for (int axis = 0; axis < 3; axis++) {
                        // Vertex positions start 4 floats into the cube record, and each of the
                        // four vertices takes 5 floats. For cube 2, vertex 1, axis Z, the index is
                        // 48+4+5+2 = 59.
                        float p = flat[c * 24 + 4 + v * 5 + axis];
                        box[axis] = Math.min(box[axis], p);
                        box[3 + axis] = Math.max(box[3 + axis], p);
                    }
                }
            }
            System.arraycopy(box, 0, bounds, b * 6, 6);
            for (int axis = 0; axis < 3; axis++) {
                // Bones without cubes leave `box` at its sentinels, which cannot lower `min` or
                // raise `max`.
                min[axis] = Math.min(min[axis], box[axis]);
                max[axis] = Math.max(max[axis], box[3 + axis]);
            }
        }

        int animCount = stream.readInt();
        for (int a = 0; a < animCount; a++) {
            String name = stream.readUTF();
            float length = stream.readFloat();
            ModelAnimation.Loop loop = ModelAnimation.parseLoop(stream.readUTF());
            Map<String, ModelAnimation.Track[]> tracks = new HashMap<>();
            int trackedBones = stream.readInt();
            for (int t = 0; t < trackedBones; t++) {
                String bone = stream.readUTF();
                ModelAnimation.Track[] boneTracks = new ModelAnimation.Track[3];
                int channels = stream.readInt();
                for (int c = 0; c < channels; c++) {
                    String channelName = stream.readUTF();
                    int keyCount = stream.readInt();
                    float[] keyTimes = new float[keyCount];
                    AnimationExpression.Value[] values = new AnimationExpression.Value[keyCount * 3];
                    for (int k = 0; k < keyCount; k++) {
                        keyTimes[k] = stream.readFloat();
                        // Every keyframe carries three constant values, so key k fills values[k*3]
                        // to values[k*3+2].
                        for (int i = 0; i < 3; i++) values[k * 3 + i] = AnimationExpression.constant(stream.readFloat());
                    }
                    ModelAnimation.Track track = new ModelAnimation.Track(keyTimes, values);
                    // Slot 0 is rotation, 1 is position and 2 is scale. An unrecognised channel
                    // name also lands in slot 0 and replaces a rotation track read earlier for
                    // that bone. A channel absent from the file leaves its slot null.
                    boneTracks[switch (channelName) {
                        case "rotation" -> 0;
                        case "position" -> 1;
                        case "scale" -> 2;
                        default -> 0;
                    }] = track;
                }
                tracks.put(bone, boneTracks);
            }
            // A later animation with the same name replaces an earlier one in the map.
            animations.put(name, new ModelAnimation(length, loop, tracks));
        }
    }
}
