// Stand-in for Minecraft: net.minecraft.world.entity.ai.attributes.AttributeModifier.
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;
import java.util.function.Supplier;

public class AttributeModifier {
    private final double amount;
    private final Operation operation;
    private final Supplier<String> nameGetter;
    private final UUID id;
    public AttributeModifier(String name, double amount, Operation operation) { this(UUID.randomUUID(), () -> name, amount, operation); }
    public AttributeModifier(UUID id, String name, double amount, Operation operation) { this(id, () -> name, amount, operation); }
    public AttributeModifier(UUID id, Supplier<String> name, double amount, Operation operation) { this.id = id; this.nameGetter = name; this.amount = amount; this.operation = operation; }
    public UUID m_22209_() { return id; }
    public String m_22214_() { return nameGetter.get(); }
    public Operation m_22217_() { return operation; }
    public double m_22218_() { return amount; }
    public net.minecraft.nbt.CompoundTag m_22219_() {
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        tag.m_128359_("Name", m_22214_()); tag.m_128347_("Amount", amount); tag.m_128405_("Operation", operation.ordinal()); tag.m_128362_("UUID", id);
        return tag;
    }
    public static AttributeModifier m_22212_(net.minecraft.nbt.CompoundTag tag) {
        int op = tag.m_128451_("Operation");
        if (!tag.m_128403_("UUID") || op < 0 || op >= Operation.values().length) return null;
        return new AttributeModifier(tag.m_128342_("UUID"), tag.m_128461_("Name"), tag.m_128459_("Amount"), Operation.values()[op]);
    }
    @Override public boolean equals(Object o) { return o instanceof AttributeModifier m && m.id.equals(id); }
    @Override public int hashCode() { return id.hashCode(); }
    @Override public String toString() { return "AttributeModifier{amount=" + amount + ", operation=" + operation + ", name='" + m_22214_() + "', id=" + id + "}"; }
    public enum Operation {
        ADDITION(0), MULTIPLY_BASE(1), MULTIPLY_TOTAL(2);
        /**
         * This value has no accessor and no lookup by value, unlike Minecraft's toValue and
         * fromValue.
         */
        private final int value;
        Operation(int value) { this.value = value; }
    }
}
