/*
 * Notifies Burst91 whenever the Haoshoku Haki key procedure runs. The injection is not
 * cancellable, so the original key handling always continues afterwards.
 */
package com.obtevan.demoniclegends.mixin.update19832;

import com.obtevan.demoniclegends.update19832.Burst91;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.KeyHaoshokuHakiOnKeyPressedProcedure", remap = false)
public abstract class ConquerorKey91Mixin {
    @Inject(method = "execute(Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"))
    private static void key(Entity entity, CallbackInfo callback) {
        // nativeKey runs before the original body on every key press.
        Burst91.nativeKey(entity);
    }
}
