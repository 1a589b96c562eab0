// Stand-in for Minecraft: net.minecraft.core.Registry (ids to values and back).
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> m_123023_();
    ResourceLocation m_7981_(T value);
    T m_7745_(ResourceLocation id);
    T m_6246_(ResourceKey<T> key);
    boolean m_7804_(ResourceLocation id);
    Set<ResourceLocation> m_6566_();
    Optional<ResourceKey<T>> m_7854_(T value);
    Holder.Reference<T> m_246971_(ResourceKey<T> key);
    Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key);
    HolderGetter<T> m_255303_();
    default Optional<T> m_6612_(ResourceLocation id) { return Optional.ofNullable(m_7745_(id)); }
    default Stream<T> m_123024_() { return java.util.stream.StreamSupport.stream(spliterator(), false); }
    static <T, V extends T> V m_122965_(Registry<? super T> registry, ResourceLocation id, V value) {
        ((MappedRegistry<T>) registry).m_255290_(ResourceKey.m_135785_(((MappedRegistry<T>) registry).m_123023_(), id), value);
        return value;
    }
}
