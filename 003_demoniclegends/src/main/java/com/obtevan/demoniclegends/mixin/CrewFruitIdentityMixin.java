/*
 * For crew that CrewFruitCombat.fed reports as fed, the eaten-fruit procedure returns
 * CrewFruitCombat.fruit. Other entities are left to the remaining handlers.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.fruits.CrewFruitCombat;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Reports the fruit fed to a crew member as its eaten fruit. */
@Mixin(targets = "net.mcreator.minepiece.procedures.ReturnDevilFruitEatenProcedure", priority = 2100, remap = false)
public abstract class CrewFruitIdentityMixin {
    private static void fruit(Entity entity, CallbackInfoReturnable<ItemStack> cir) {
        if (CrewFruitCombat.fed(entity)) {
            cir.setReturnValue(CrewFruitCombat.fruit(entity));
        }
    }
}
