// Stand-in for Minecraft: net.minecraft.world.entity.ai.attributes.AttributeInstance (base value plus modifiers).
package net.minecraft.world.entity.ai.attributes;

import java.util.*;
import java.util.function.Consumer;

public class AttributeInstance {
    private final Attribute attribute;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Set<AttributeModifier> f_22091_ = new HashSet<>();
    private final Consumer<AttributeInstance> onDirty;
    private double baseValue;
    public AttributeInstance(Attribute attribute, Consumer<AttributeInstance> onDirty) { this.attribute = attribute; this.onDirty = onDirty; this.baseValue = attribute.m_22082_(); }
    public double m_22115_() { return baseValue; }
    public void m_22100_(double value) { if (value != baseValue) { baseValue = value; onDirty.accept(this); } }
    public Set<AttributeModifier> m_22122_() { return Set.copyOf(modifiers.values()); }
    public Set<AttributeModifier> m_22104_(AttributeModifier.Operation op) { Set<AttributeModifier> out = new LinkedHashSet<>(); for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == op) out.add(m); return out; }
    public AttributeModifier m_22111_(UUID id) { return modifiers.get(id); }
    public boolean m_22109_(AttributeModifier m) { return modifiers.containsKey(m.m_22209_()); }
    public void m_22118_(AttributeModifier m) {
        if (modifiers.putIfAbsent(m.m_22209_(), m) != null) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        onDirty.accept(this);
    }
    public void m_22125_(AttributeModifier m) { m_22118_(m); f_22091_.add(m); }
    public void m_22130_(AttributeModifier m) { if (modifiers.remove(m.m_22209_()) != null) { f_22091_.remove(m); onDirty.accept(this); } }
    public void m_22120_(UUID id) { AttributeModifier m = m_22111_(id); if (m != null) m_22130_(m); }
    public void m_22132_() { for (AttributeModifier m : m_22122_()) m_22130_(m); }
    /**
     * Recomputed on every read, while Minecraft caches the value until a change marks it dirty;
     * this stub also has no saving to or loading from a tag.
     */
    public double m_22135_() {
        double base = baseValue;
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.ADDITION) base += m.m_22218_();
        double value = base;
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) value += base * m.m_22218_();
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) value *= 1.0 + m.m_22218_();
        return attribute.m_6740_(value);
    }
    public void m_22102_(AttributeInstance other) { baseValue = other.baseValue; modifiers.clear(); modifiers.putAll(other.modifiers); f_22091_.clear(); f_22091_.addAll(other.f_22091_); onDirty.accept(this); }
}
