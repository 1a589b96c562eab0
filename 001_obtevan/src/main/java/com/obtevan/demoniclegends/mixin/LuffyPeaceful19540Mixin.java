/*
 * At the head of Monster.m_8028_, the hook forces the result to false for monsters that
 * ManualLuffy19538.manual accepts, which skips the original body; all other monsters fall through
 * to it.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.combat19538.ManualLuffy19538;

import net.minecraft.world.entity.monster.Monster;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Answers false for manually spawned Luffy entities; other monsters are untouched. */
@Mixin(value = Monster.class, remap = false)
public abstract class LuffyPeaceful19540Mixin {
    @Inject(method = "m_8028_()Z", at = @At("HEAD"), cancellable = true)
    private void keep(CallbackInfoReturnable<Boolean> ci) {
        // The cast through Object is needed because the mixin class is not a Monster at compile
        // time.
        if (ManualLuffy19538.manual((Monster) (Object) this)) ci.setReturnValue(false);
    }
}
