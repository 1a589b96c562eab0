// Stand-in for Minecraft: net.minecraft.tags.TagKey (a named tag of a registry).
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceKey<? extends Registry<T>> f_203867_, ResourceLocation f_203868_) {
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation id) { return new TagKey<>(registry, id); }
    public boolean m_207645_(ResourceKey<? extends Registry<?>> registry) { return f_203867_.equals(registry); }
}
