/*
 * Intercepts the technique-cycle key procedure before its body runs and routes the press to one of
 * several mod systems: possession skills, possessed NPC input, the Loki style selector or
 * fruit-mode selection. A branch that handles the press cancels the original procedure. Otherwise
 * the procedure runs unchanged, and cycleFinished then calls PossessionPlayerSkills.afterCycle
 * once the procedure has finished.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.upgrade.LokiStyle;
import com.obtevan.demoniclegends.upgrade.Possession;
import com.obtevan.demoniclegends.upgrade.PossessionPlayerSkills;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(
targets = "net.mcreator.minepiece.procedures.KeyChangeTechniqueOnKeyPressedProcedure", remap = false, priority = 2100
)
public abstract class FruitCycleMixin {
   @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
   private static void cycle(LevelAccessor world, Entity entity, CallbackInfo call) {
      // A null entity, or a player with an open possession session, falls through to the original
      // procedure untouched.
      if(entity == null) {
        
      } else if(PossessionPlayerSkills.cycle(entity)) {
         call.cancel();
      } else if(entity instanceof ServerPlayer player && Possession.npcInput(player, 5)) {
         call.cancel();
      } else if(entity instanceof ServerPlayer player && Possession.session(player) != null) {
        
      } else {
         // When the capability's noChangeTechnique is set, the step is 0, and a missing capability
         // reads as false. Otherwise the step is -1 when m_6144_ is true and 1 when it is false,
         // so the selection moves back or forward one entry.
         Boolean none = entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).map((value) -> value.noChangeTechnique).orElse(false);
         if(LokiStyle.active(entity)) {
            LokiStyle.select(entity, none ? 0 : entity.m_6144_() ? -1 : 1);
            call.cancel();
         } else {
            FruitForms.State state = FruitForms.state(entity);
            // Where f_46443_ is true, a kind 10 form swallows the press without selecting
            // anything.
            if(entity.m_9236_().f_46443_ && state != null && state.kind() == 10) {
               call.cancel();
            } else if(FruitAbility.fruitMode(entity)) {
               FruitAbility.select(entity, none ? 0 : entity.m_6144_() ? -1 : 1);
               call.cancel();
            }
         }
      }
   }

   /**
    * A TAIL injection is reached only when the original body completes, so a press cancelled at
    * HEAD never calls afterCycle.
    */
   @Inject(method = "execute", at = @At("TAIL"), remap = false)
   private static void cycleFinished(LevelAccessor world, Entity entity, CallbackInfo call) {
      PossessionPlayerSkills.afterCycle(entity);
   }
}
