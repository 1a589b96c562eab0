// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.StartCursedTechniqueProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;

public class StartCursedTechniqueProcedure {
    public static void execute(Entity entity) {}
}
