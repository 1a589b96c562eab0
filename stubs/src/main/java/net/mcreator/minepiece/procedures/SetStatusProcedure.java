// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.SetStatusProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;

public class SetStatusProcedure {
    public static void execute(Entity entity, double d1, double d2, double d3, double d4) {}
}
