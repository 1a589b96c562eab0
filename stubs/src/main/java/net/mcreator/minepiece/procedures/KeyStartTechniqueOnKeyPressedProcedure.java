// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.KeyStartTechniqueOnKeyPressedProcedure (the cast
// key's press: it starts the selected technique).
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;

public class KeyStartTechniqueOnKeyPressedProcedure {
    public static void execute(Entity entity) {
        if (entity == null) return;
        StartCursedTechniqueProcedure.execute(entity);
    }
}
