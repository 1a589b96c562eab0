// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.ResetCounterProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;

public class ResetCounterProcedure {
    public static void execute(Entity entity) {}
}
