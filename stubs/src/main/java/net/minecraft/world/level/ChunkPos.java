// Stand-in for Minecraft: net.minecraft.world.level.ChunkPos (a 16x16 column position).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    public final int f_45578_, f_45579_;
    public ChunkPos(int x, int z) { f_45578_ = x; f_45579_ = z; }
    public ChunkPos(BlockPos p) { this(p.m_123341_() >> 4, p.m_123343_() >> 4); }
    public ChunkPos(long packed) { this((int) packed, (int) (packed >>> 32)); }
    public static long m_45589_(int x, int z) { return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32; }
    public long m_45588_() { return m_45589_(f_45578_, f_45579_); }
    public int m_45604_() { return f_45578_ << 4; }
    public int m_45605_() { return f_45579_ << 4; }
    public int m_45608_() { return (f_45578_ << 4) + 15; }
    public int m_45609_() { return (f_45579_ << 4) + 15; }
    public BlockPos m_45615_() { return new BlockPos(m_45604_(), 0, m_45605_()); }
    public BlockPos m_151394_(int y) { return new BlockPos(m_45604_() + 8, y, m_45605_() + 8); }
    public int m_45594_(ChunkPos o) { return Math.max(Math.abs(f_45578_ - o.f_45578_), Math.abs(f_45579_ - o.f_45579_)); }
    public boolean equals(Object o) { return o instanceof ChunkPos c && c.f_45578_ == f_45578_ && c.f_45579_ == f_45579_; }
    /**
     * Hashes the packed long, unlike the game's ChunkPos, which mixes x and z by its own formula;
     * equal positions still hash alike.
     */
    public int hashCode() { return Long.hashCode(m_45588_()); }
    public String toString() { return "[" + f_45578_ + ", " + f_45579_ + "]"; }
}
