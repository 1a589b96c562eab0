// Stand-in for Minecraft: net.minecraft.nbt.IntTag.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private IntTag(int v) { super(3, v); }
    /**
     * Always a new tag; Minecraft caches tags for values from -128 to 1024.
     */
    public static IntTag m_128679_(int v) { return new IntTag(v); }
}
