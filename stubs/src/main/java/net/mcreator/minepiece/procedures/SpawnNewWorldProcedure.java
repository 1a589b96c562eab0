// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.SpawnNewWorldProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.level.LevelAccessor;

public class SpawnNewWorldProcedure {
    /** Whether a New World spawn may happen in this column: the column lies in the New World. */
    public static boolean execute(LevelAccessor world, double x, double z) { return NewWorldProcedure.execute(world, x, z); }
}
