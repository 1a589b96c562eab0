// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.GetEntityByUUIDProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class GetEntityByUUIDProcedure {
    public static Entity execute(LevelAccessor world, String text) { return null; }
}
