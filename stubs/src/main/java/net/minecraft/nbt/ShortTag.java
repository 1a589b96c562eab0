// Stand-in for Minecraft: net.minecraft.nbt.ShortTag.
package net.minecraft.nbt;

public class ShortTag extends NumericTag {
    private ShortTag(short v) { super(2, v); }
    /**
     * Always a new tag; Minecraft caches tags for values from -128 to 1024.
     */
    public static ShortTag m_129258_(short v) { return new ShortTag(v); }
}
