/*
 * Reads a bundled JSON index when the class loads: the baked object maps item ids to model ids,
 * and the meshes array lists item ids. The mapped models are registered as extra models, and after
 * baking the ones actually produced are published per item while BladeGrowth86's cache is cleared.
 * At render time a replacement model or mesh is chosen only when the buffer source is a
 * HakiBuffers82, using its growth value.
 */
package com.obtevan.demoniclegends.update19825.client;

import com.obtevan.demoniclegends.update19823.client.HakiBuffers82;
import com.obtevan.demoniclegends.update19827.client.AnimatedBlade86;
import com.obtevan.demoniclegends.update19827.client.BladeGrowth86;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class BladeModels84 {
    private static final Map<ResourceLocation, ResourceLocation> VARIANTS = new HashMap<>();
    private static final Set<ResourceLocation> MESHES = new HashSet<>();
    private static volatile Map<ResourceLocation, BakedModel> baked = Map.of();

    static {
        // Only IOException, including the missing-resource case, is wrapped; a malformed or
        // incomplete index throws its own runtime exception, and either way the class fails to
        // initialise.
        try (InputStream input = BladeModels84.class.getResourceAsStream(
                "/assets/demoniclegends/haki19825/blades.json")) {
            if (input == null) throw new FileNotFoundException("Blade variant index");
            JsonObject root = JsonParser.parseReader(new InputStreamReader(input,
                    StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("baked").entrySet()) {
                VARIANTS.put(new ResourceLocation(entry.getKey()),
                        new ResourceLocation(entry.getValue().getAsString()));
            }
            for (JsonElement mesh : root.getAsJsonArray("meshes")) {
                MESHES.add(new ResourceLocation(mesh.getAsString()));
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Cannot read blade variants", exception);
        }
    }

    private BladeModels84() {}

    @SubscribeEvent
    public static void register(ModelEvent.RegisterAdditional event) {
        for (ResourceLocation model : VARIANTS.values()) event.register(model);
    }

    @SubscribeEvent
    public static void baked(ModelEvent.ModifyBakingResult event) {
        Map<ResourceLocation, BakedModel> found = new HashMap<>();
        for (var entry : VARIANTS.entrySet()) {
            BakedModel model = event.getModels().get(entry.getValue());
            // Models absent from the bake are left out, so lookups for that item fall back.
            if (model != null) found.put(entry.getKey(), model);
        }
        // An immutable copy is built first and then assigned to the volatile field, so readers see
        // either the old map or the complete new one.
        baked = Map.copyOf(found);
        BladeGrowth86.clear();
    }

    public static BakedModel model(ItemStack stack, MultiBufferSource source, BakedModel fallback) {
        if (!(source instanceof HakiBuffers82 buffers)) return fallback;
        ResourceLocation item = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // Items without a baked variant pass the fallback in both places.
        return BladeGrowth86.model(item, fallback, baked.getOrDefault(item, fallback), buffers.growth);
    }

    public static ResourceLocation mesh(ResourceLocation item, MultiBufferSource source) {
        // Growth stays 0 unless the item is a listed mesh and the source carries growth; the flag
        // passed on is the same condition.
        float growth = source instanceof HakiBuffers82 buffers && MESHES.contains(item) ? buffers.growth : 0F;
        return AnimatedBlade86.select(item, growth, MESHES.contains(item)
                && source instanceof HakiBuffers82);
    }
}
