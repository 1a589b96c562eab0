// Stand-in for Minecraft: net.minecraft.resources.ResourceKey (a registry-scoped id).
package net.minecraft.resources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ResourceKey<T> {
    private static final Map<String, ResourceKey<?>> VALUES = new ConcurrentHashMap<>();
    private final ResourceLocation registryName, location;
    private ResourceKey(ResourceLocation registryName, ResourceLocation location) { this.registryName = registryName; this.location = location; }
    @SuppressWarnings("unchecked")
    public static <T> ResourceKey<T> m_135785_(ResourceKey<? extends net.minecraft.core.Registry<T>> registry, ResourceLocation id) {
        return (ResourceKey<T>) VALUES.computeIfAbsent(registry.location + " / " + id, k -> new ResourceKey<>(registry.location, id));
    }
    @SuppressWarnings("unchecked")
    public static <T> ResourceKey<net.minecraft.core.Registry<T>> m_135788_(ResourceLocation id) {
        return (ResourceKey<net.minecraft.core.Registry<T>>) VALUES.computeIfAbsent("minecraft:root / " + id, k -> new ResourceKey<>(new ResourceLocation("root"), id));
    }
    public ResourceLocation m_135782_() { return location; }
    public ResourceLocation m_211136_() { return registryName; }
    public boolean m_135783_(ResourceKey<? extends net.minecraft.core.Registry<?>> registry) { return registryName.equals(registry.m_135782_()); }
    public String toString() { return "ResourceKey[" + registryName + " / " + location + "]"; }
}
