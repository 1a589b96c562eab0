// Stand-in for Minecraft: net.minecraft.core.RegistryAccess (the set of registries of a server; data-driven ones fill on demand).
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
    <E> Optional<Registry<E>> m_6632_(ResourceKey<? extends Registry<? extends E>> key);
    default <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) { return this.<E>m_6632_(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key)); }
    interface Frozen extends RegistryAccess {}
    static Frozen create() {
        Map<ResourceKey<?>, Registry<?>> dynamic = new ConcurrentHashMap<>();
        return new Frozen() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            public <E> Optional<Registry<E>> m_6632_(ResourceKey<? extends Registry<? extends E>> key) {
                Registry<?> builtIn = BuiltInRegistries.get(key);
                if (builtIn != null) return Optional.of((Registry<E>) builtIn);
                return Optional.of((Registry<E>) dynamic.computeIfAbsent(key, k -> new MappedRegistry((ResourceKey) k, true)));
            }
        };
    }
}
