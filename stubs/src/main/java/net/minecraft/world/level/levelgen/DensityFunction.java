// Stand-in for Minecraft: net.minecraft.world.level.levelgen.DensityFunction (a noise value per block).
package net.minecraft.world.level.levelgen;

import net.minecraft.util.KeyDispatchDataCodec;

/**
 * This has no array fill and no mapping over sub-functions, both of which the real interface has,
 * so values are computed one point at a time.
 */
public interface DensityFunction {
    double m_207386_(FunctionContext context);
    double m_207402_();
    double m_207401_();
    KeyDispatchDataCodec<? extends DensityFunction> m_214023_();
    interface FunctionContext {
        int m_207115_();
        int m_207114_();
        int m_207113_();
    }
    interface SimpleFunction extends DensityFunction {}
    record SinglePointContext(int m_207115_, int m_207114_, int m_207113_) implements FunctionContext {}
}
