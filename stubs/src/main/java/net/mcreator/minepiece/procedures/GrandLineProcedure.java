// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.GrandLineProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.level.LevelAccessor;

public class GrandLineProcedure {
    public static boolean execute(LevelAccessor world, double d1, double d2) { return false; }
}
