// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.GetDistanceProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;

public class GetDistanceProcedure {
    public static double execute(Entity entity) { return 0; }
}
