// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.MarineCorpsSpawnProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.level.LevelAccessor;

public class MarineCorpsSpawnProcedure {
    public static void execute(LevelAccessor world, double d1, double d2, double d3, double d4) {}
}
