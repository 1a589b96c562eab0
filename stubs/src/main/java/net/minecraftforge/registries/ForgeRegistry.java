// Stand-in for Minecraft Forge: net.minecraftforge.registries.ForgeRegistry (the working IForgeRegistry). Its entries live in the
// game's registry of the same key (BuiltInRegistries), or in a registry of its own where the game has none, so both views agree.
package net.minecraftforge.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModLoadingContext;

import java.util.*;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceKey<Registry<V>> key;
    private final MappedRegistry<V> store;
    /** Items and blocks answer air, entity types pig, for ids they do not hold (Forge's defaulted registries). */
    private final ResourceLocation defaultKey;

    @SuppressWarnings("unchecked")
    ForgeRegistry(ResourceKey<Registry<V>> key) {
        this.key = key;
        store = BuiltInRegistries.get(key) instanceof MappedRegistry<?> game ? (MappedRegistry<V>) game : new MappedRegistry<>(key, false);
        String path = key.m_135782_().m_135815_();
        defaultKey = path.equals("item") || path.equals("block") ? new ResourceLocation("air") : path.equals("entity_type") ? new ResourceLocation("pig") : null;
    }

    /** The game-side view of the same entries. */
    public Registry<V> vanilla() { return store; }
    @Override public ResourceKey<Registry<V>> getRegistryKey() { return key; }
    @Override public ResourceLocation getRegistryName() { return key.m_135782_(); }
    @Override public void register(String name, V value) {
        register(name.contains(":") ? new ResourceLocation(name) : new ResourceLocation(ModLoadingContext.get().getActiveNamespace(), name), value);
    }
    @Override public synchronized void register(ResourceLocation id, V value) {
        Objects.requireNonNull(value, () -> "Can not register a null value: " + id + " in " + getRegistryName());
        V old = store.m_7745_(id);
        if (old != null && old != value) throw new IllegalStateException("Duplicate registration " + id + " in " + getRegistryName());
        ResourceLocation oldId = store.m_7981_(value);
        // Registering one object under a second name throws IllegalStateException here, where
        // Forge throws IllegalArgumentException.
        if (oldId != null && !oldId.equals(id)) throw new IllegalStateException("The object " + value + " has been registered twice, as " + oldId + " and " + id);
        store.m_255290_(ResourceKey.m_135785_(key, id), value);
    }
    @Override public boolean containsKey(ResourceLocation id) { return store.m_7804_(id); }
    @Override public boolean containsValue(V value) { return store.m_7981_(value) != null; }
    @Override public boolean isEmpty() { return store.m_6566_().isEmpty(); }
    @Override public V getValue(ResourceLocation id) {
        V v = id == null ? null : store.m_7745_(id);
        return v == null && defaultKey != null ? store.m_7745_(defaultKey) : v;
    }
    @Override public ResourceLocation getKey(V value) {
        ResourceLocation id = value == null ? null : store.m_7981_(value);
        return id == null && defaultKey != null ? defaultKey : id;
    }
    @Override public Optional<ResourceKey<V>> getResourceKey(V value) { return store.m_7854_(value); }
    @Override public Set<ResourceLocation> getKeys() { return Collections.unmodifiableSet(store.m_6566_()); }
    /**
     * Each call copies the values into a new, modifiable list, where Forge returns an unmodifiable
     * view; so iterator() below also walks a snapshot taken at that call.
     */
    @Override public Collection<V> getValues() { List<V> out = new ArrayList<>(); store.forEach(out::add); return out; }
    @Override public Set<Map.Entry<ResourceKey<V>, V>> getEntries() {
        Set<Map.Entry<ResourceKey<V>, V>> out = new LinkedHashSet<>();
        for (ResourceLocation id : store.m_6566_()) out.add(Map.entry(ResourceKey.m_135785_(key, id), store.m_7745_(id)));
        return out;
    }
    @Override public Iterator<V> iterator() { return getValues().iterator(); }
    @Override public String toString() { return "ForgeRegistry[" + getRegistryName() + "]"; }
}
