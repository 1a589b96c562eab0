// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.TechniqueDecideProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;

public class TechniqueDecideProcedure {
    public static void execute(Entity entity, boolean flag1, boolean flag2, double d1, double d2, String text) {}
}
