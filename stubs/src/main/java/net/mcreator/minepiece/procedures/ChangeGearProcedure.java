// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.ChangeGearProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;

public class ChangeGearProcedure {
    public static void execute(Entity entity) {}
}
