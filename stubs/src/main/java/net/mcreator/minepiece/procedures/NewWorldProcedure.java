// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.NewWorldProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.level.LevelAccessor;

public class NewWorldProcedure {
    public static boolean execute(LevelAccessor world, double d1, double d2) { return false; }
}
