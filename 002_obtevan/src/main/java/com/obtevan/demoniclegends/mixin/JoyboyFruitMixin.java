/*
 * Makes the eaten-devil-fruit query return a new Gomu Gomu fruit stack for JoyboyEntity and
 * ElbaphLuffyEntity regardless of their own data, so procedures that branch on the returned fruit
 * treat them as its user. A fresh stack is built on each call, and other entities get the original
 * answer.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.joyboy.JoyboyEntity;
import com.obtevan.demoniclegends.upgrade.ElbaphLuffyEntity;

import net.mcreator.minepiece.init.MinepieceModItems;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.mcreator.minepiece.procedures.ReturnDevilFruitEatenProcedure", remap = false, priority = 2000)
public abstract class JoyboyFruitMixin {

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void fruit(Entity entity, CallbackInfoReturnable<ItemStack> info) {
        if (entity instanceof JoyboyEntity || entity instanceof ElbaphLuffyEntity) {
            info.setReturnValue(new ItemStack(MinepieceModItems.ITEM_DEVIL_FRUIT_GOMU_GOMU.get()));
        }
    }
}
