// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.AINasuProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class AINasuProcedure {
    public static void execute(LevelAccessor world, Entity entity) {}
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {}
}
