/*
 * Intercepts ReturnDevilFruitEatenProcedure.execute at its head, so that for this mob alone the
 * procedure returns ItemStack.f_41583_ without running its body. Other entities get the
 * procedure's usual result.
 */
package com.obtevan.doflamingomob.mixin;

import com.obtevan.doflamingomob.DoflamingoEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Doflamingo reports an empty stack as his eaten Devil Fruit item.
 */
@Mixin(targets = "net.mcreator.minepiece.procedures.ReturnDevilFruitEatenProcedure", remap = false, priority = 900)
public abstract class DoflamingoFruitIdentityMixin {
    @Inject(method = "execute(Lnet/minecraft/world/entity/Entity;)Lnet/minecraft/world/item/ItemStack;", at = @At("HEAD"), cancellable = true)
    private static void fruit(Entity entity, CallbackInfoReturnable<ItemStack> cir) {
        // setReturnValue ends the call at once, which relies on cancellable = true. Priority 900
        // decides the order when other mixins target the same method.
        if (entity instanceof DoflamingoEntity) cir.setReturnValue(ItemStack.f_41583_);
    }
}
