// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.StartGuardProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;

public class StartGuardProcedure {
    public static void execute(Entity entity) {}
}
