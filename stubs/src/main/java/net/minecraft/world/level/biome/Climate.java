// Stand-in for Minecraft: net.minecraft.world.level.biome.Climate (climate parameters, quantized by 10000).
package net.minecraft.world.level.biome;

public class Climate {
    public static long m_186779_(float v) { return (long) (v * 10000.0F); }
    public record TargetPoint(long f_187003_, long f_187004_, long f_187005_, long f_187006_, long f_187007_, long f_187008_) {}
    public interface Sampler { TargetPoint m_183445_(int x, int y, int z); }
}
