// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.SetTagProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;

public class SetTagProcedure {
    public static void execute(Entity entity) {}
}
