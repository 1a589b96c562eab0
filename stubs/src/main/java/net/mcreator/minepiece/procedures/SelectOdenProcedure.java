// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.SelectOdenProcedure.
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.init.MinepieceModItems;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.entity.Entity;

public class SelectOdenProcedure {
    /** The starter's sword in the first hotbar slot. */
    public static void execute(Entity entity) {
        SelectedArmorEquipProcedure.execute(entity, new ItemStack(MinepieceModItems.ENMA.get()), ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_,
            ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_);
    }
}
