// Stand-in for Minecraft: net.minecraft.nbt.LongTag.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private LongTag(long v) { super(4, v); }
    /**
     * Always a new tag; Minecraft caches tags for values from -128 to 1024.
     */
    public static LongTag m_128882_(long v) { return new LongTag(v); }
}
