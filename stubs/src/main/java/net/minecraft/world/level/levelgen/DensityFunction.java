// Stand-in for Minecraft: net.minecraft.world.level.levelgen.DensityFunction (a plain shell; members are added from the project's callers).
package net.minecraft.world.level.levelgen;

public interface DensityFunction {
    public interface FunctionContext {
    }
    public interface SimpleFunction extends DensityFunction {
    }
}
