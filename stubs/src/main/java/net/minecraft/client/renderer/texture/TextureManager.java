// Stand-in for Minecraft: net.minecraft.client.renderer.texture.TextureManager (registered dynamic textures by id; nothing is uploaded).
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, DynamicTexture> byPath = new HashMap<>();
    private final Map<String, Integer> prefixes = new HashMap<>();

    public ResourceLocation m_118490_(String name, DynamicTexture texture) {
        int n = prefixes.merge(name, 1, Integer::sum);
        ResourceLocation id = new ResourceLocation(String.format(Locale.ROOT, "dynamic/%s_%d", name, n));
        byPath.put(id, texture);
        return id;
    }

    public void m_118513_(ResourceLocation id) {
        DynamicTexture texture = byPath.remove(id);
        if (texture != null) texture.close();
    }
}
