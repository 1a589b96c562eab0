// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.OOverlayLocateProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.level.LevelAccessor;

public class OOverlayLocateProcedure {
    public static String execute(LevelAccessor world, double d1, double d2) { return ""; }
}
