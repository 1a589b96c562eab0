// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.RedLineProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.level.LevelAccessor;

public class RedLineProcedure {
    /** Whether the column lies on the Red Line, the wall running north-south along x -64000 to -61953 (so x alone tells). */
    public static boolean execute(LevelAccessor world, double x) { return x >= -64000 && x < -61952; }
}
