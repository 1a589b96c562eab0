// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.AIZoroProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class AIZoroProcedure {
    public static void execute(LevelAccessor world, Entity entity) {}
}
