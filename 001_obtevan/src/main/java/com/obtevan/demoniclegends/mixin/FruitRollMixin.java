/*
 * Replaces the random item procedure outright: setting a return value at the head cancels the
 * original, so every roll comes from FruitRolls.roll for the given level.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.fruits.FruitRolls;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(
targets = "net.mcreator.minepiece.procedures.GetRandomItemProcedure", remap = false
)
public abstract class FruitRollMixin {
   @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
   private static void roll(LevelAccessor level, CallbackInfoReturnable<ItemStack> call) {
      // No condition guards this call, so the original procedure's body never executes.
      call.setReturnValue(FruitRolls.roll(level));
   }
}
