// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.KaishinProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class KaishinProcedure {
    /** The quake strikes all around the point and breaks the blocks there. */
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        RangeAttackProcedure.execute(world, x, y, z, entity);
        BlockDestroyAllDirectionProcedure.execute(world, x, y, z, entity);
    }
}
