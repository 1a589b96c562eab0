// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.KeyChangeTechniqueOnKeyPressedProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class KeyChangeTechniqueOnKeyPressedProcedure {
    public static void execute(LevelAccessor world, Entity entity) {}
}
