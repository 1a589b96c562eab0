/*
 * Offers each technique-cycle key press to FuwaController19533.cycle first and cancels the
 * original procedure when the controller reports it handled the press. FruitCycleMixin and
 * Gear4Cycle19529Mixin also hook this same procedure.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.fuwa19533.FuwaController19533;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(
    targets = "net.mcreator.minepiece.procedures.KeyChangeTechniqueOnKeyPressedProcedure",
    remap = false,
    priority = 8000
)
public abstract class FuwaCycle19533Mixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true, remap = false)
    private static void intercept(LevelAccessor world, Entity entity, CallbackInfo call) {
        // When m_5776_ is true the controller is never asked, and the procedure runs normally.
        if (!world.m_5776_() && FuwaController19533.cycle(entity))
            call.cancel();
    }
}
