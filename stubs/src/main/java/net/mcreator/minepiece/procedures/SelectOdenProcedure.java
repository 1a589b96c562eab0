// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.SelectOdenProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;

public class SelectOdenProcedure {
    public static void execute(Entity entity) {}
}
