// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.SelectShanksProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;

public class SelectShanksProcedure {
    public static void execute(Entity entity) {}
}
