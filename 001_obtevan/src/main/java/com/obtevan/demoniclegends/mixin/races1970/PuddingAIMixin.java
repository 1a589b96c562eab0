/*
 * Hands the Boa Hancock AI procedure over to PuddingEntity.fighter whenever the procedure runs for
 * a PuddingEntity; for any other entity the base AI runs unchanged.
 */
package com.obtevan.demoniclegends.mixin.races1970;

import com.obtevan.demoniclegends.era1970.PuddingEntity;

import net.mcreator.minepiece.procedures.AIBoaHancockProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AIBoaHancockProcedure.class, remap = false, priority = 12000)
public abstract class PuddingAIMixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private static void fighter(LevelAccessor world, Entity entity, CallbackInfo ci) {
        // Only the entity type is checked and the world is not consulted; a PuddingEntity never
        // reaches the base AI, because the callback always cancels after fighter.
        if (entity instanceof PuddingEntity pudding) {
            pudding.fighter();
            ci.cancel();
        }
    }
}
