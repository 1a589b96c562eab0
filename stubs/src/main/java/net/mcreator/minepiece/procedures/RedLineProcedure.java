// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.RedLineProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.level.LevelAccessor;

public class RedLineProcedure {
    public static boolean execute(LevelAccessor world, double d) { return false; }
}
