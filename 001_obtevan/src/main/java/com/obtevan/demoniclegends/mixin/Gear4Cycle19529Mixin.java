/*
 * Routes each technique-cycle key press through Gear4Controller19529.cycle and cancels the
 * original procedure when cycle reports the press as handled; the controller is skipped when
 * m_5776_ is true.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.gear419529.Gear4Controller19529;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(
    targets = "net.mcreator.minepiece.procedures.KeyChangeTechniqueOnKeyPressedProcedure",
    remap = false,
    priority = 5000
)
public abstract class Gear4Cycle19529Mixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true, remap = false)
    private static void cycle(LevelAccessor world, Entity entity, CallbackInfo call) {
        // A false result leaves the press to the procedure's own body and to any other hooks on
        // it.
        if (!world.m_5776_() && Gear4Controller19529.cycle(entity))
            call.cancel();
    }
}
