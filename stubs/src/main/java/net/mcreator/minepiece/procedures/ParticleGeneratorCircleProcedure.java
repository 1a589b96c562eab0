// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.ParticleGeneratorCircleProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.level.LevelAccessor;

public class ParticleGeneratorCircleProcedure {
    /**
     * Empty here: no particles appear.
     */
    public static void execute(LevelAccessor world, double d1, double d2, double d3, double d4, double d5, double d6, double d7, double d8, double d9, double d10, double d11, double d12, String text) {}
}
