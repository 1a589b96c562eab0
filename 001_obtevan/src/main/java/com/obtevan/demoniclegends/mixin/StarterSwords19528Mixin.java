/*
 * Rewrites the starter kit handed out by the Shanks, Roger, Oden and Mihawk selection procedures.
 * Their call to SelectedArmorEquipProcedure is redirected here. The eight stacks are scanned in
 * slot order, and each one whose registry id WeaponRules19522.canonical maps to a non-empty name
 * is replaced. The rewritten stacks then go to the original equip call.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.update19522.WeaponRules19522;

import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.procedures.SelectedArmorEquipProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = {"net.mcreator.minepiece.procedures.SelectShanksProcedure",
        "net.mcreator.minepiece.procedures.SelectRogerProcedure",
        "net.mcreator.minepiece.procedures.SelectOdenProcedure",
        "net.mcreator.minepiece.procedures.SelectMihawkProcedure"}, remap = false)
public abstract class StarterSwords19528Mixin {
    // The first sword among the starter items becomes a saber; any further swords are dropped.
    @Redirect(method = "execute",
            at = @At(value = "INVOKE", target = "Lnet/mcreator/minepiece/procedures/SelectedArmorEquipProcedure;execute(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/ItemStack;)V"),
            require = 1, remap = false)
    private static void saber(Entity entity, ItemStack hotbar0, ItemStack hotbar1, ItemStack hotbar2, ItemStack hotbar3,
                              ItemStack hotbar4, ItemStack hotbar5, ItemStack hotbar6, ItemStack offhand) {
        // The array keeps hotbar slots 0 to 6 at indices 0 to 6 and the offhand at index 7, so the
        // same order is passed back.
        ItemStack[] equipment = new ItemStack[] { hotbar0, hotbar1, hotbar2, hotbar3, hotbar4, hotbar5, hotbar6, offhand };
        // fruit turns true once the first matching stack has been turned into a saber.
        boolean fruit = false;
        for (int index = 0; index < equipment.length; index++) {
            ItemStack stack = equipment[index];
            // getKey gives the item's registry id; a non-empty canonical result marks the stack as
            // a sword to replace.
            if (!WeaponRules19522.canonical(ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString()).isEmpty()) {
                // For example, swords in hotbar slot 1 and the offhand become a saber in slot 1
                // and an empty stack in the offhand. Stacks that are not swords are left as they
                // are.
                equipment[index] = fruit ? ItemStack.f_41583_ : new ItemStack((ItemLike) MinepieceModItems.SABER.get());
                fruit = true;
            }
        }
        // The original equip procedure still runs, just with the rewritten stacks.
        SelectedArmorEquipProcedure.execute(entity, equipment[0], equipment[1], equipment[2], equipment[3],
                equipment[4], equipment[5], equipment[6], equipment[7]);
    }
}
