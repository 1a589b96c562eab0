// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.KeyHaoshokuHakiOnKeyPressedProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;

public class KeyHaoshokuHakiOnKeyPressedProcedure {
    public static void execute(Entity entity) {}
}
