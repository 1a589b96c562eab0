// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.SelectMihawkProcedure.
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.init.MinepieceModItems;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.entity.Entity;

public class SelectMihawkProcedure {
    /** The starter's sword in the first hotbar slot. */
    public static void execute(Entity entity) {
        SelectedArmorEquipProcedure.execute(entity, new ItemStack(MinepieceModItems.YORU.get()), ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_,
            ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_);
    }
}
