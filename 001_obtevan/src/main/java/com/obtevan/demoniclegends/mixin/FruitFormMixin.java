/*
 * Intercepts the transform key procedure. Possession.npcInput with argument 2, a blocked kind 10
 * form, or a fruit with a positive kind each consume the press and cancel the original procedure;
 * anything else falls through to it.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.upgrade.Possession;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(
targets = "net.mcreator.minepiece.procedures.KeyTransformOnKeyPressedProcedure", remap = false, priority = 2300
)
public abstract class FruitFormMixin {
   @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
   private static void transform(LevelAccessor world, Entity entity, CallbackInfo call) {
      if(entity == null) {
        
      } else if(Possession.npcInput(entity, 2)) {
         call.cancel();
      } else {
         FruitForms.State state = FruitForms.state(entity);
         // Where f_46443_ is true, a kind 10 form blocks the press when its stored PossessedType
         // is anything other than minecraft:player. A form whose PossessedType is minecraft:player
         // goes on to the fruit check below.
         if(entity.m_9236_().f_46443_ && state != null && state.kind() == 10 && !state.render().m_128461_("PossessedType").equals("minecraft:player")) {
            call.cancel();
         } else if(FruitAbility.kind(entity) > 0) {
            FruitAbility.transform(entity);
            call.cancel();
         }
      }
   }
}
