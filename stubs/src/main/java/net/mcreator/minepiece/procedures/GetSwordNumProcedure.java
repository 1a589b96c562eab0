// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.GetSwordNumProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;

public class GetSwordNumProcedure {
    public static double execute(Entity entity) { return 0; }
}
