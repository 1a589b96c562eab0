// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.NorthBlueProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.level.LevelAccessor;

public class NorthBlueProcedure {
    public static boolean execute(LevelAccessor world, double d1, double d2) { return false; }
}
