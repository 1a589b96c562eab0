// Stand-in for Minecraft Forge: net.minecraftforge.client.model.data.ModelData (extra data a block gives to its model).
package net.minecraftforge.client.model.data;

import java.util.*;

public final class ModelData {
    public static final ModelData EMPTY = new ModelData(Map.of());
    private final Map<Object, Object> properties;

    private ModelData(Map<Object, Object> properties) { this.properties = properties; }
    public Set<Object> getProperties() { return properties.keySet(); }
    public boolean has(Object property) { return properties.containsKey(property); }
    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        private final Map<Object, Object> properties = new IdentityHashMap<>();
        /**
         * Takes any value unchecked, while Forge's builder rejects a value that fails its
         * ModelProperty's predicate.
         */
        public Builder with(Object property, Object value) { properties.put(property, value); return this; }
        public ModelData build() { return new ModelData(Collections.unmodifiableMap(properties)); }
    }
}
