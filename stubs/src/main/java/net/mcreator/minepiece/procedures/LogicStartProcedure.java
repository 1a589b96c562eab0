// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.LogicStartProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;

public class LogicStartProcedure {
    public static boolean execute(Entity entity) { return false; }
}
