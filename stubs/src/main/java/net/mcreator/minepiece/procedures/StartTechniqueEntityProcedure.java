// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.StartTechniqueEntityProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class StartTechniqueEntityProcedure {
    public static void execute(LevelAccessor world, Entity entity, double d1, double d2, double d3) {}
}
