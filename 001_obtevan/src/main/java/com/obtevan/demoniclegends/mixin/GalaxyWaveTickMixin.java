/*
 * Splits the impact wave AI procedure into two hooks. GalaxyServer.travel may take over the tick
 * and cancel it, and waveTick runs after any tick that was not cancelled.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.galaxy.GalaxyServer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(
   targets = "net.mcreator.minepiece.procedures.AIImpactWaveProcedure",
   remap = false
)
public abstract class GalaxyWaveTickMixin {
   @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
   private static void galaxyTravel(LevelAccessor world, Entity entity, CallbackInfo call) {
      if(GalaxyServer.travel(entity)) {
         call.cancel();
      }

   }

   /**
    * Cancelling at HEAD returns before TAIL, so waveTick never runs on a tick that travel claimed.
    */
   @Inject(method = "execute", at = @At("TAIL"), remap = false)
   private static void galaxyImpact(LevelAccessor world, Entity entity, CallbackInfo call) {
      GalaxyServer.waveTick(entity);
   }
}
