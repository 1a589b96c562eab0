// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.LogicCanUseHaoshokuHakiWearProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;

public class LogicCanUseHaoshokuHakiWearProcedure {
    public static boolean execute(Entity entity) { return false; }
}
