// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.KeyStartTechniqueOnKeyReleasedProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;

public class KeyStartTechniqueOnKeyReleasedProcedure {
    public static void execute(Entity entity) {}
}
