// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.LogicAttackTargetStartProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class LogicAttackTargetStartProcedure {
    public static boolean execute(LevelAccessor world, Entity entity) { return false; }
}
