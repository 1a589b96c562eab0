// Stand-in for Minecraft Forge: net.minecraftforge.registries.RegistryManager (every registry by its key, made on first use).
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.*;

public class RegistryManager {
    public static final RegistryManager ACTIVE = new RegistryManager();
    private final Map<ResourceLocation, ForgeRegistry<?>> registries = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public synchronized <V> ForgeRegistry<V> getRegistry(ResourceKey<? extends Registry<V>> key) {
        // An unknown key creates a new empty registry here, where Forge's manager gives null.
        return (ForgeRegistry<V>) registries.computeIfAbsent(key.m_135782_(), k -> new ForgeRegistry<>((ResourceKey<Registry<V>>) key));
    }
    public synchronized <V> ForgeRegistry<V> getRegistry(ResourceLocation name) { return getRegistry(ResourceKey.m_135788_(name)); }
    public synchronized List<ForgeRegistry<?>> getRegistries() { return List.copyOf(registries.values()); }
}
