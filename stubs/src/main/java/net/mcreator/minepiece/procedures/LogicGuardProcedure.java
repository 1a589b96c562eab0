// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.LogicGuardProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;

public class LogicGuardProcedure {
    public static boolean execute(Entity entity) { return false; }
}
