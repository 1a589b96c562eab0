// Stand-in for GeckoLib 4: software.bernie.geckolib.cache.GeckoLibCache (the loaded models, by resource path: the assets' geo/*.json
// files, each read when first asked for instead of at the client's resource reload; a model's bones by name and parent, no cubes).
package software.bernie.geckolib.cache;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

public final class GeckoLibCache {
    private static final Map<ResourceLocation, BakedGeoModel> MODELS = new HashMap<>() {
        @Override public BakedGeoModel get(Object key) {
            return key instanceof ResourceLocation id && id.m_135815_().startsWith("geo/") ? computeIfAbsent(id, GeckoLibCache::load) : super.get(key);
        }
    };

    private GeckoLibCache() { }

    public static Map<ResourceLocation, BakedGeoModel> getBakedModels() { return MODELS; }

    /** The model file's first geometry: its bones, each under the parent it names (parents come first, as Blockbench writes them). */
    private static BakedGeoModel load(ResourceLocation id) {
        try (InputStream in = GeckoLibCache.class.getClassLoader().getResourceAsStream("assets/" + id.m_135827_() + "/" + id.m_135815_())) {
            if (in == null) return null;
            JsonObject geometry = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
            Map<String, GeoBone> bones = new HashMap<>();
            List<GeoBone> top = new ArrayList<>();
            for (JsonElement e : geometry.getAsJsonArray("bones")) {
                JsonObject b = e.getAsJsonObject();
                GeoBone parent = b.has("parent") ? bones.get(b.get("parent").getAsString()) : null;
                GeoBone bone = new GeoBone(parent, b.get("name").getAsString(), null, null, null, null);
                bones.put(bone.getName(), bone);
                (parent == null ? top : parent.getChildBones()).add(bone);
            }
            return new BakedGeoModel(top);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
