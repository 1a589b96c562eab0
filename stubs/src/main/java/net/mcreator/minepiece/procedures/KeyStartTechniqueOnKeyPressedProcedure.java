// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.KeyStartTechniqueOnKeyPressedProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;

public class KeyStartTechniqueOnKeyPressedProcedure {
    public static void execute(Entity entity) {}
}
