package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.fenrir.FenrirController;
import com.obtevan.demoniclegends.fenrir.FenrirRegistry;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Priority 3100 orders this mixin among others that hook the eaten-fruit procedure.
 */
@Mixin(targets = "net.mcreator.minepiece.procedures.ReturnDevilFruitEatenProcedure", remap = false, priority = 3100)
public abstract class FenrirIdentityMixin {
    /**
     * Garlings and Fenrir fruit users both report the Fenrir fruit. A new stack is built on every
     * call.
     */
    @Inject(method = "execute(Lnet/minecraft/world/entity/Entity;)Lnet/minecraft/world/item/ItemStack;", at = @At("HEAD"), cancellable = true)
    private static void fruit(Entity entity, CallbackInfoReturnable<ItemStack> info) {
        if (FenrirController.garling(entity) || FenrirController.fruit(entity))
            info.setReturnValue(new ItemStack(FenrirRegistry.FRUIT.get()));
    }
}
