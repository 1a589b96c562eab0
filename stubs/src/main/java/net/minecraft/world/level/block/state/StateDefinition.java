// Stand-in for Minecraft: net.minecraft.world.level.block.state.StateDefinition (the properties of a block and its states, made on demand).
package net.minecraft.world.level.block.state;

import java.util.*;
import java.util.function.BiFunction;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final O owner; private final Map<String, Property<?>> properties; private final BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory;
    private final Map<Map<Property<?>, Comparable<?>>, S> states = new HashMap<>();
    private final S any;
    StateDefinition(O owner, Map<String, Property<?>> properties, BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
        this.owner = owner; this.properties = properties; this.factory = factory;
        Map<Property<?>, Comparable<?>> first = new LinkedHashMap<>();
        for (Property<?> p : properties.values()) first.put(p, p.m_6908_().iterator().next());
        any = stateFor(first);
    }
    public O m_61091_() { return owner; }
    public S m_61090_() { return any; }
    public Collection<Property<?>> m_61092_() { return properties.values(); }
    public Property<?> m_61081_(String name) { return properties.get(name); }
    /**
     * Makes each state on first request and caches it by its values; Minecraft builds every
     * combination when the definition is made.
     */
    public synchronized S stateFor(Map<Property<?>, Comparable<?>> values) {
        Map<Property<?>, Comparable<?>> key = Collections.unmodifiableMap(new LinkedHashMap<>(values));
        return states.computeIfAbsent(key, k -> factory.apply(owner, k));
    }

    public static class Builder<O, S> {
        private final O owner; private final Map<String, Property<?>> properties = new LinkedHashMap<>();
        public Builder(O owner) { this.owner = owner; }
        /**
         * A repeated name replaces the earlier property here; Minecraft throws.
         */
        public Builder<O, S> m_61104_(Property<?>... props) { for (Property<?> p : props) properties.put(p.m_61708_(), p); return this; }
        public StateDefinition<O, S> m_61101_(BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) { return new StateDefinition<>(owner, properties, factory); }
    }
}
