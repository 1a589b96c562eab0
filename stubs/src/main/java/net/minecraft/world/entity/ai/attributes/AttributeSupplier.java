// Stand-in for Minecraft: net.minecraft.world.entity.ai.attributes.AttributeSupplier (the attributes and base values an entity type starts with).
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class AttributeSupplier {
    private final Map<Attribute, AttributeInstance> instances;
    public AttributeSupplier(Map<Attribute, AttributeInstance> instances) { this.instances = Map.copyOf(instances); }
    /**
     * The message uses the description id, where Minecraft's names the attribute's registry key.
     */
    private AttributeInstance get(Attribute a) { AttributeInstance i = instances.get(a); if (i == null) throw new IllegalArgumentException("Can't find attribute " + a.m_22087_()); return i; }
    public double m_22245_(Attribute a) { return get(a).m_22135_(); }
    public double m_22253_(Attribute a) { return get(a).m_22115_(); }
    public AttributeInstance m_22250_(Consumer<AttributeInstance> onDirty, Attribute a) { AttributeInstance src = instances.get(a); if (src == null) return null; AttributeInstance i = new AttributeInstance(a, onDirty); i.m_22102_(src); return i; }
    public boolean m_22258_(Attribute a) { return instances.containsKey(a); }
    public static Builder m_22244_() { return new Builder(); }
    public static class Builder {
        private final Map<Attribute, AttributeInstance> builder = new HashMap<>();
        public Builder() {}
        public Builder(AttributeSupplier base) { builder.putAll(base.instances); }
        private AttributeInstance create(Attribute a) { AttributeInstance i = new AttributeInstance(a, x -> {}); builder.put(a, i); return i; }
        public Builder m_22266_(Attribute a) { create(a); return this; }
        public Builder m_22268_(Attribute a, double value) { create(a).m_22100_(value); return this; }
        public boolean hasAttribute(Attribute a) { return builder.containsKey(a); }
        /**
         * Unlike Minecraft's builder, building doesn't freeze this one, so it can keep adding
         * attributes.
         */
        public AttributeSupplier m_22265_() { return new AttributeSupplier(builder); }
    }
}
