// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.SetSizeProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;

public class SetSizeProcedure {
    public static double execute(Entity entity) { return 0; }
}
