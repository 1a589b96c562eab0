// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.AIShanksProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class AIShanksProcedure {
    public static void execute(LevelAccessor world, Entity entity) {}
}
