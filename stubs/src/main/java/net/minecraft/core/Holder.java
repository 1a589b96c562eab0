// Stand-in for Minecraft: net.minecraft.core.Holder (a reference to a registry value, by key).
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T m_203334_();
    boolean m_203633_();
    Optional<ResourceKey<T>> m_203543_();
    boolean m_203656_(TagKey<T> tag);
    default boolean m_203565_(ResourceKey<T> key) { return m_203543_().map(key::equals).orElse(false); }
    default boolean m_203373_(ResourceLocation id) { return m_203543_().map(k -> k.m_135782_().equals(id)).orElse(false); }
    static <T> Holder<T> m_205709_(T value) {
        return new Holder<>() {
            public T m_203334_() { return value; }
            public boolean m_203633_() { return true; }
            public Optional<ResourceKey<T>> m_203543_() { return Optional.empty(); }
            public boolean m_203656_(TagKey<T> tag) { return false; }
        };
    }

    public static class Reference<T> implements Holder<T> {
        private final MappedRegistry<T> owner; private final ResourceKey<T> key; T value;
        Reference(MappedRegistry<T> owner, ResourceKey<T> key, T value) { this.owner = owner; this.key = key; this.value = value; }
        public ResourceKey<T> m_205785_() { return key; }
        public T m_203334_() { if (value == null) throw new IllegalStateException("Trying to access unbound value '" + key + "' from registry " + owner); return value; }
        public boolean m_203633_() { return value != null; }
        public Optional<ResourceKey<T>> m_203543_() { return Optional.of(key); }
        /**
         * Tag membership is read on demand from classpath json through the owning registry.
         * Minecraft's reference checks a tag set bound to it after data loading.
         */
        public boolean m_203656_(TagKey<T> tag) { return owner.tagContains(tag, key.m_135782_()); }
        public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
