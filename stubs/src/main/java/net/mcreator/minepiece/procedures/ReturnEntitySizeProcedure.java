// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.ReturnEntitySizeProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;

public class ReturnEntitySizeProcedure {
    public static double execute(Entity entity) { return 0; }
}
