// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.JustGuardProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class JustGuardProcedure {
    /**
     * Empty here; both entities ignored.
     */
    public static void execute(LevelAccessor world, Entity entity1, Entity entity2) {}
}
