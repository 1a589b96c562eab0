// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.RotateEntityProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;

public class RotateEntityProcedure {
    public static void execute(double x, double y, double z, Entity entity) {}
}
