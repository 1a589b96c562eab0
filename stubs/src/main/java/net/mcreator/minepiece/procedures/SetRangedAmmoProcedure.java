// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.SetRangedAmmoProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;

public class SetRangedAmmoProcedure {
    public static void execute(Entity entity1, Entity entity2) {}
}
