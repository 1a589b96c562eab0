/*
 * Runs FruitAbility.perfectGuard on the defending entity at the start of the just-guard procedure
 * and then lets that procedure run. The attacker argument is received because the injection must
 * match the target's signature, and it is not used.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.FruitAbility;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(
targets = "net.mcreator.minepiece.procedures.JustGuardProcedure", remap = false
)
public abstract class FruitPerfectGuardMixin {
   @Inject(method = "execute", at = @At("HEAD"), remap = false)
   private static void guarded(LevelAccessor world, Entity attacker, Entity defender, CallbackInfo call) {
      FruitAbility.perfectGuard(defender);
   }
}
