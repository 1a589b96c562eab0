/*
 * Intercepts the technique-change key procedure at its head. When ShanksSkills.select takes the
 * press for the entity, the native technique cycle is cancelled; otherwise the native procedure
 * runs unchanged.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.expansion.ShanksSkills;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.KeyChangeTechniqueOnKeyPressedProcedure", remap = false, priority = 4000)
public abstract class ShanksWifiSelectMixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private static void cycle(LevelAccessor accessor, Entity entity, CallbackInfo info) {
        // select returns true only when it has handled the key press, so cancelling here stops the
        // native cycle from running a second time.
        if (ShanksSkills.select(entity)) info.cancel();
    }
}
