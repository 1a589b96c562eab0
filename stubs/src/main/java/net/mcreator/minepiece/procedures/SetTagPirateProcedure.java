// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.SetTagPirateProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/**
 * Sets no tag in this stub.
 */
public class SetTagPirateProcedure {
    public static void execute(LevelAccessor world, double d1, double d2, Entity entity) {}
}
