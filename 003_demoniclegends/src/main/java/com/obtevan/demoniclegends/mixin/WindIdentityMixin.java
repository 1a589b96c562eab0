/*
 * Makes the two procedures that return an entity's devil fruit answer with a wind fruit item stack
 * for dragons and wind fruit users.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.wind.WindController;
import com.obtevan.demoniclegends.wind.WindRegistry;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = {"net.mcreator.minepiece.procedures.ReturnDevilFruitEatenProcedure",
        "net.mcreator.minepiece.procedures.ReturnCharactorDevilFrutiProcedure"},
        remap = false, priority = 3300)
public abstract class WindIdentityMixin {
    private static void fruit(final Entity entity, final CallbackInfoReturnable<ItemStack> value) {
        // A fresh stack is built on each call from the registry's FRUIT entry. Any other entity
        // keeps the procedure's own result.
        if (WindController.dragon(entity) || WindController.fruit(entity))
            value.setReturnValue(new ItemStack(WindRegistry.FRUIT.get()));
    }
}
