/*
 * At the head of the native "devil fruit eaten" procedure, the hook returns a new ItemStack for
 * this mod's entities. HIE_HIE goes to a NativeRagnirEntity and to a LegendEntity with profile
 * RAGNIR, and UO_UO_SEIRYU goes to profile KAIDO_FLAMING. Setting the return value cancels the
 * native lookup, while every other entity falls through to it.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.NativeRagnirEntity;
import com.obtevan.demoniclegends.Profile;

import net.mcreator.minepiece.init.MinepieceModItems;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Reports the Devil Fruit eaten by Ragnir and flaming Kaido entities.
 */
@Mixin(targets = "net.mcreator.minepiece.procedures.ReturnDevilFruitEatenProcedure", remap = false)
public abstract class NativeFruitMixin {
    @Inject(method = "execute(Lnet/minecraft/world/entity/Entity;)Lnet/minecraft/world/item/ItemStack;", at = @At("HEAD"), cancellable = true)
    private static void legendsFruit(Entity source, CallbackInfoReturnable<ItemStack> ci) {
        // Each match builds a new ItemStack, so every call gives its caller a separate stack.
        if (source instanceof NativeRagnirEntity) {
            ci.setReturnValue(new ItemStack(MinepieceModItems.ITEM_DEVIL_FRUIT_HIE_HIE.get()));
        }
        if (source instanceof LegendEntity e) {
            // Any other profile sets no value, so a LegendEntity with that profile still gets the
            // native procedure's answer.
            if (e.profile() == Profile.RAGNIR) {
                ci.setReturnValue(new ItemStack(MinepieceModItems.ITEM_DEVIL_FRUIT_HIE_HIE.get()));
            } else if (e.profile() == Profile.KAIDO_FLAMING) {
                ci.setReturnValue(new ItemStack(MinepieceModItems.ITEM_DEVIL_FRUIT_UO_UO_SEIRYU.get()));
            }
        }
    }
}
