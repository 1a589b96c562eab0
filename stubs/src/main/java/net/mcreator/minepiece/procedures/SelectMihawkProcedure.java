// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.SelectMihawkProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;

public class SelectMihawkProcedure {
    public static void execute(Entity entity) {}
}
