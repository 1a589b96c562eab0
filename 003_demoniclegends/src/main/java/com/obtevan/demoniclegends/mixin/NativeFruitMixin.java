/*
 * Overrides the fruit that ReturnDevilFruitEatenProcedure reports. NativeRagnirEntity and RAGNIR
 * legends report the HIE HIE fruit, and KAIDO_FLAMING legends report the UO UO SEIRYU fruit. Every
 * other caster keeps the procedure's own result.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.NativeRagnirEntity;
import com.obtevan.demoniclegends.Profile;

import net.mcreator.minepiece.init.MinepieceModItems;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.mcreator.minepiece.procedures.ReturnDevilFruitEatenProcedure", remap = false)
public abstract class NativeFruitMixin {
    private static void legendsFruit(Entity caster, CallbackInfoReturnable<ItemStack> info) {
        // A new ItemStack is built on each call rather than shared.
        if (caster instanceof NativeRagnirEntity)
            info.setReturnValue(new ItemStack((ItemLike) MinepieceModItems.ITEM_DEVIL_FRUIT_HIE_HIE.get()));
        // Casters that are not a LegendEntity stop here, keeping any value already set above.
        if (!(caster instanceof LegendEntity legend)) return;
        if (legend.profile() == Profile.RAGNIR)
            info.setReturnValue(new ItemStack((ItemLike) MinepieceModItems.ITEM_DEVIL_FRUIT_HIE_HIE.get()));
        else if (legend.profile() == Profile.KAIDO_FLAMING)
            info.setReturnValue(new ItemStack((ItemLike) MinepieceModItems.ITEM_DEVIL_FRUIT_UO_UO_SEIRYU.get()));
    }
}
