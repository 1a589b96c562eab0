/*
 * A stateless density function that returns MapLayout76.continents for two values read from the
 * function context. Codec.unit stores no data, so decoding always yields INSTANCE. The other two
 * methods return the constants -0.9 and 0.7.
 */
package com.obtevan.demoniclegends.update19817.world;

import com.mojang.serialization.Codec;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.DensityFunction;

public record WorldDensity76() implements DensityFunction.SimpleFunction {
  public static final WorldDensity76 INSTANCE = new WorldDensity76();
  public static final Codec<WorldDensity76> CODEC =
      Codec.unit(INSTANCE);
  public static final KeyDispatchDataCodec<WorldDensity76> KEY =
      KeyDispatchDataCodec.m_216236_(CODEC);

  public double m_207386_(DensityFunction.FunctionContext context) {
    return MapLayout76.continents(context.m_207115_(), context.m_207113_());
  }

  public double m_207402_() {
    return -0.9D;
  }

  public double m_207401_() {
    return 0.7D;
  }

  public KeyDispatchDataCodec<? extends DensityFunction> m_214023_() {
    return KEY;
  }
}
