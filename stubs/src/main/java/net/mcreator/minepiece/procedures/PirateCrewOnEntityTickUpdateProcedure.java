// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.PirateCrewOnEntityTickUpdateProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class PirateCrewOnEntityTickUpdateProcedure {
    /** In the East Blue the crew fights with a rookie's status. */
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (EastBlueProcedure.execute(world, x, z)) SetStatusProcedure.execute(entity, 1, 1, 1, 1);
    }
}
