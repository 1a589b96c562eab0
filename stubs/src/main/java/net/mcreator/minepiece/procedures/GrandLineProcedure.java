// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.GrandLineProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.level.LevelAccessor;

public class GrandLineProcedure {
    /** Whether the column lies in the Grand Line: the band, east of x -2000 (the seas part by position: the Grand Line band runs across
     *  z 4352 to 8447, x -2000 parts the seas east and west of it; NaN lies nowhere). */
    public static boolean execute(LevelAccessor world, double x, double z) { return z >= 4352 && z < 8448 && x >= -2000; }
}
