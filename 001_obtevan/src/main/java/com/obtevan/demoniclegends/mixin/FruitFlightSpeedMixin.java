/*
 * Hooks the head of the flight procedure so NativeFruitFlight.boost acts on the entity each time
 * flight runs; this hook never cancels the procedure.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.NativeFruitFlight;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(
targets = "net.mcreator.minepiece.procedures.FlyActiveProcedure", remap = false
)
public abstract class FruitFlightSpeedMixin {
   @Inject(method = "execute", at = @At("HEAD"), remap = false)
   private static void speed(LevelAccessor world, Entity entity, CallbackInfo call) {
      // A null entity skips the boost, but the flight procedure still runs.
      if(entity != null) {
         NativeFruitFlight.boost(entity);
      }
   }
}
