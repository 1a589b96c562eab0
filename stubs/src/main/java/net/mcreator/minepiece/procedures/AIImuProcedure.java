// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.AIImuProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class AIImuProcedure {
    public static void execute(LevelAccessor world, Entity entity) {}
}
