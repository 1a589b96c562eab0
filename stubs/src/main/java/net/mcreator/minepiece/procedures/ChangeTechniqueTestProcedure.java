// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.ChangeTechniqueTestProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

public class ChangeTechniqueTestProcedure {
    public static boolean execute(LevelAccessor world, Entity entity, ItemStack itemstack, double d1, double d2, double d3) { return false; }
}
