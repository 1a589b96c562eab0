// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.GetDistanceIteratorProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;

public class GetDistanceIteratorProcedure {
    public static double execute(Entity entity1, Entity entity2) { return 0; }
}
