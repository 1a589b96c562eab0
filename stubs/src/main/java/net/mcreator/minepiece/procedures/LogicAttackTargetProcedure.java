// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.LogicAttackTargetProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;

public class LogicAttackTargetProcedure {
    public static boolean execute(Entity entity) { return false; }
}
