// Stand-in for Minecraft: net.minecraft.nbt.ByteTag.
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    private ByteTag(byte v) { super(1, v); }
    /**
     * Always a new tag; Minecraft returns cached instances for every byte value.
     */
    public static ByteTag m_128266_(byte v) { return new ByteTag(v); }
}
