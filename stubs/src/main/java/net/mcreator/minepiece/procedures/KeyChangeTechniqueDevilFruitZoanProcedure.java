// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.KeyChangeTechniqueDevilFruitZoanProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

public class KeyChangeTechniqueDevilFruitZoanProcedure {
    /**
     * Empty here; its arguments are ignored.
     */
    public static void execute(LevelAccessor world, Entity entity, ItemStack itemstack, double d1, double d2) {}
}
