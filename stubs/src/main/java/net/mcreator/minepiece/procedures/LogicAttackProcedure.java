// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.LogicAttackProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class LogicAttackProcedure {
    public static boolean execute(LevelAccessor world, Entity entity1, Entity entity2) { return false; }
}
