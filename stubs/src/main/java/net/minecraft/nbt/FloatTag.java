// Stand-in for Minecraft: net.minecraft.nbt.FloatTag.
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    private FloatTag(float v) { super(5, v); }
    /**
     * Always a new tag; Minecraft reuses one shared tag for zero.
     */
    public static FloatTag m_128566_(float v) { return new FloatTag(v); }
}
