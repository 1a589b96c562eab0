// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.SouthBlueProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.level.LevelAccessor;

public class SouthBlueProcedure {
    /** Whether the column lies in the South Blue: east of x -2000, south of the band (the seas part by position: the Grand Line band runs across
     *  z 4352 to 8447, x -2000 parts the seas east and west of it; NaN lies nowhere). */
    public static boolean execute(LevelAccessor world, double x, double z) { return x >= -2000 && z >= 8448; }
}
