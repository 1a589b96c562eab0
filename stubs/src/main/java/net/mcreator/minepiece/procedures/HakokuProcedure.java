// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.HakokuProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class HakokuProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {}
}
