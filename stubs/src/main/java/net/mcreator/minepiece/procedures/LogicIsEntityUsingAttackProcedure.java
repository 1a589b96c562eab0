// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.LogicIsEntityUsingAttackProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;

public class LogicIsEntityUsingAttackProcedure {
    public static boolean execute(Entity entity) { return false; }
}
