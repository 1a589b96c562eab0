// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.WestBlueProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.level.LevelAccessor;

public class WestBlueProcedure {
    public static boolean execute(LevelAccessor world, double d1, double d2) { return false; }
}
