// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.SelectRogerProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;

public class SelectRogerProcedure {
    public static void execute(Entity entity) {}
}
