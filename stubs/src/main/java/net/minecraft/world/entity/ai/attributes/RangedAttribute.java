// Stand-in for Minecraft: net.minecraft.world.entity.ai.attributes.RangedAttribute (an attribute clamped to a range).
package net.minecraft.world.entity.ai.attributes;

public class RangedAttribute extends Attribute {
    private final double minValue, maxValue;
    /**
     * Unlike Minecraft, the stub doesn't check that min ≤ default ≤ max.
     */
    public RangedAttribute(String descriptionId, double defaultValue, double min, double max) { super(descriptionId, defaultValue); minValue = min; maxValue = max; }
    @Override public double m_6740_(double value) { return Double.isNaN(value) ? minValue : Math.max(minValue, Math.min(maxValue, value)); }
}
