// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.SelectedArmorEquipProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/**
 * Equips none of the eight stacks here.
 */
public class SelectedArmorEquipProcedure {
    public static void execute(Entity entity, ItemStack itemstack1, ItemStack itemstack2, ItemStack itemstack3, ItemStack itemstack4, ItemStack itemstack5, ItemStack itemstack6, ItemStack itemstack7, ItemStack itemstack8) {}
}
