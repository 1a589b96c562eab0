// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.AIJinbeProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class AIJinbeProcedure {
    public static void execute(LevelAccessor world, Entity entity) {}
}
