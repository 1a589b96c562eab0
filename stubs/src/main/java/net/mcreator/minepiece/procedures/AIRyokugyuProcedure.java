// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.AIRyokugyuProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class AIRyokugyuProcedure {
    public static void execute(LevelAccessor world, Entity entity) {}
}
