// Stand-in for Minecraft Forge: net.minecraftforge.registries.RegistryObject (a named entry filled when its registry's RegisterEvent runs).
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private final ResourceKey<? extends Registry<?>> registryKey;
    private T value;

    RegistryObject(ResourceLocation name, ResourceKey<? extends Registry<?>> registryKey) { this.name = name; this.registryKey = registryKey; }

    public static <T, U extends T> RegistryObject<U> create(ResourceLocation name, IForgeRegistry<T> registry) { return new RegistryObject<>(name, registry.getRegistryKey()); }
    public static <T, U extends T> RegistryObject<U> create(ResourceLocation name, ResourceKey<? extends Registry<T>> registryKey, String modid) { return new RegistryObject<>(name, registryKey); }

    void set(T value) { this.value = value; }

    /** The registered value, looked up in the registry if it was registered there another way. */
    @SuppressWarnings("unchecked")
    private T lookup() {
        // For items, blocks and entity types, ForgeRegistry.getValue answers air or pig for a name
        // it lacks, and that answer is cached here. So isPresent is true and get returns the
        // fallback even before the name is registered, whereas Forge's RegistryObject stays absent
        // until its registry holds the name.
        if (value == null) value = (T) RegistryManager.ACTIVE.getRegistry((ResourceKey) registryKey).getValue(name);
        return value;
    }
    @Override public T get() {
        T v = lookup();
        if (v == null) throw new NullPointerException("Registry Object not present: " + name);
        return v;
    }
    public ResourceLocation getId() { return name; }
    @SuppressWarnings("unchecked")
    public ResourceKey<T> getKey() { return ResourceKey.m_135785_((ResourceKey<? extends Registry<T>>) registryKey, name); }
    public boolean isPresent() { return lookup() != null; }
    public void ifPresent(Consumer<? super T> consumer) { if (isPresent()) consumer.accept(value); }
    public <U> Optional<U> map(Function<? super T, ? extends U> mapper) { return isPresent() ? Optional.ofNullable(mapper.apply(value)) : Optional.empty(); }
    public Optional<T> filter(java.util.function.Predicate<? super T> p) { return isPresent() && p.test(value) ? Optional.of(value) : Optional.empty(); }
    public T orElse(T other) { return isPresent() ? value : other; }
    public T orElseGet(Supplier<? extends T> other) { return isPresent() ? value : other.get(); }
    public Optional<T> asOptional() { return Optional.ofNullable(lookup()); }
    @Override public boolean equals(Object o) { return o instanceof RegistryObject<?> r && r.name.equals(name) && r.registryKey == registryKey; }
    @Override public int hashCode() { return name.hashCode(); }
    @Override public String toString() { return "RegistryObject[" + name + "]"; }
}
