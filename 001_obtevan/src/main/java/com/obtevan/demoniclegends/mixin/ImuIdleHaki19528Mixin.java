/*
 * Skips the whole Haoshoku haki procedure from the other mod whenever ImuAura19528.idle returns
 * true for the entity. Otherwise the original body runs unchanged.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.update19528.ImuAura19528;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.HaoshokuHakiProcedure", remap = false)
public abstract class ImuIdleHaki19528Mixin {

    /**
     * The hook is injected at HEAD with cancellable set, so cancelling here stops any of the
     * target's own code from running for that call.
     */
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private static void newera$idle$1_9_5_2_8(LevelAccessor world, Entity entity, CallbackInfo ci) {
        if (ImuAura19528.idle(entity)) {
            ci.cancel();
        }
    }
}
