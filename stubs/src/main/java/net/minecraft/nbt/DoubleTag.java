// Stand-in for Minecraft: net.minecraft.nbt.DoubleTag.
package net.minecraft.nbt;

public class DoubleTag extends NumericTag {
    private DoubleTag(double v) { super(6, v); }
    /**
     * Always a new tag; Minecraft reuses one shared tag for zero.
     */
    public static DoubleTag m_128500_(double v) { return new DoubleTag(v); }
}
