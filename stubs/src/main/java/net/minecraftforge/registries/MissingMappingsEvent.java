// Stand-in for Minecraft Forge: net.minecraftforge.registries.MissingMappingsEvent (ids in a loaded world that no registry holds).
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

import java.util.*;

public class MissingMappingsEvent extends Event {
    public enum Action { DEFAULT, IGNORE, WARN, FAIL, REMAP }

    private final ResourceKey<? extends Registry<?>> key;
    private final IForgeRegistry<?> registry;
    private final List<Mapping<?>> mappings;

    public MissingMappingsEvent(ResourceKey<? extends Registry<?>> key, IForgeRegistry<?> registry, Collection<Mapping<?>> missed) {
        this.key = key; this.registry = registry; mappings = List.copyOf(missed);
    }
    public ResourceKey<? extends Registry<?>> getKey() { return key; }
    public IForgeRegistry<?> getRegistry() { return registry; }

    @SuppressWarnings("unchecked")
    public <T> List<Mapping<T>> getMappings(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        if (!registryKey.m_135782_().equals(key.m_135782_())) return List.of();
        List<Mapping<T>> out = new ArrayList<>();
        for (Mapping<?> m : mappings) if (m.key.m_135827_().equals(namespace)) out.add((Mapping<T>) m);
        return out;
    }
    /**
     * This takes no registry key and returns every mapping, whereas Forge's getAllMappings takes a
     * key and returns none for another registry.
     */
    public List<Mapping<?>> getAllMappings() { return mappings; }

    public static class Mapping<T> {
        final IForgeRegistry<T> registry;
        final ResourceLocation key;
        final int id;
        Action action = Action.DEFAULT;
        T target;

        public Mapping(IForgeRegistry<T> registry, ResourceLocation key, int id) { this.registry = registry; this.key = key; this.id = id; }
        public ResourceLocation getKey() { return key; }
        public IForgeRegistry<T> getRegistry() { return registry; }
        public void ignore() { action = Action.IGNORE; }
        public void warn() { action = Action.WARN; }
        public void fail() { action = Action.FAIL; }
        public void remap(T target) { Objects.requireNonNull(target, "Remap target can not be null"); action = Action.REMAP; this.target = target; }
        public Action getAction() { return action; }
        public T getTarget() { return target; }
    }
}
