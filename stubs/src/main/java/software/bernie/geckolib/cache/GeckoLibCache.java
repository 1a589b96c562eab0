// Stand-in for GeckoLib 4: software.bernie.geckolib.cache.GeckoLibCache (the loaded models, by resource path; none are loaded without a client).
package software.bernie.geckolib.cache;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.cache.object.BakedGeoModel;

public final class GeckoLibCache {
    private static final Map<ResourceLocation, BakedGeoModel> MODELS = new HashMap<>();

    private GeckoLibCache() { }

    public static Map<ResourceLocation, BakedGeoModel> getBakedModels() { return MODELS; }
}
