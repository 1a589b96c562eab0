// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.SpawnSurfaceProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.level.LevelAccessor;

public class SpawnSurfaceProcedure {
    public static boolean execute(LevelAccessor world) { return false; }
}
