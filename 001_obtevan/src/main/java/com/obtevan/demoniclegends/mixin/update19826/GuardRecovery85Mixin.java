/*
 * Skips the targeted StartGuardProcedure for entities that Combat85.noGuard flags. All other cases
 * run the procedure normally.
 */
package com.obtevan.demoniclegends.mixin.update19826;

import com.obtevan.demoniclegends.update19826.Combat85;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.StartGuardProcedure", remap = false)
public abstract class GuardRecovery85Mixin {

    @Inject(method = "execute(Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private static void recover(Entity en, CallbackInfo callback) {
        // A null entity is never handed to Combat85. In that case the hook falls through and the
        // original procedure receives the null.
        if (en != null && Combat85.noGuard(en))
            callback.cancel();
    }
}
