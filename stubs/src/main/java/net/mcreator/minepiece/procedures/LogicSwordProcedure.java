// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.LogicSwordProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;

public class LogicSwordProcedure {
    public static boolean execute(Entity entity) { return false; }
}
