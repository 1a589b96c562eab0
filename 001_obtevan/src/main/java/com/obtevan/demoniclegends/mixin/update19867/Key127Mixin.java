/*
 * Lets FormClient127 disable individual key mappings on the client by intercepting two key queries
 * at their head.
 */
package com.obtevan.demoniclegends.mixin.update19867;

import com.obtevan.demoniclegends.update19867.client.FormClient127;

import net.minecraft.client.KeyMapping;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = KeyMapping.class, remap = false)
public abstract class Key127Mixin {
    @Shadow
    private int f_90818_;

    @Inject(method = "m_90857_()Z", at = @At("HEAD"), cancellable = true)
    private void down(CallbackInfoReturnable<Boolean> callback) {
        // For a blocked mapping, this query reports false whatever the physical key state.
        if (FormClient127.blockedKey((KeyMapping) (Object) this)) callback.setReturnValue(false);
    }

    @Inject(method = "m_90859_()Z", at = @At("HEAD"), cancellable = true)
    private void click(CallbackInfoReturnable<Boolean> callback) {
        // Besides returning false, the call zeroes the shadowed f_90818_ field, so any value it
        // had built up is discarded while the key is blocked.
        if (FormClient127.blockedKey((KeyMapping) (Object) this)) {
            this.f_90818_ = 0;
            callback.setReturnValue(false);
        }
    }
}
