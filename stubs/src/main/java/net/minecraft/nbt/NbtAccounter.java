// Stand-in for Minecraft: net.minecraft.nbt.NbtAccounter (a byte quota for reading nbt).
package net.minecraft.nbt;

public class NbtAccounter {
    private final long quota; private long usage;
    public NbtAccounter(long quota) { this.quota = quota; }
    public void m_6800_(long bytes) {
        usage += bytes;
        if (usage > quota) throw new RuntimeException("Tried to read NBT tag that was too big; tried to allocate: " + usage + " bytes where max allowed: " + quota);
    }
}
