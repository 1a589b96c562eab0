/*
 * Makes the devil-fruit lookup return the Gomu Gomu fruit for JoyboyEntity and ElbaphLuffyEntity,
 * so every caller of that procedure treats both as Gomu users. Other entities still get the
 * procedure's own answer.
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

@Mixin(targets = "net.mcreator.minepiece.procedures.ReturnDevilFruitEatenProcedure",
        remap = false, priority = 2000)
public abstract class JoyboyFruitMixin {
    @Inject(method = "execute(Lnet/minecraft/world/entity/Entity;)Lnet/minecraft/world/item/ItemStack;", at = @At("HEAD"), cancellable = true, remap = false)
    private static void newera$fruit(Entity entity, CallbackInfoReturnable<ItemStack> cir) {
        if (entity instanceof JoyboyEntity || entity instanceof ElbaphLuffyEntity) {
            // A new ItemStack is built on every call, so no two lookups share a stack, and the
            // original procedure never runs for these two types.
            cir.setReturnValue(new ItemStack(MinepieceModItems.ITEM_DEVIL_FRUIT_GOMU_GOMU.get()));
        }
    }
}
