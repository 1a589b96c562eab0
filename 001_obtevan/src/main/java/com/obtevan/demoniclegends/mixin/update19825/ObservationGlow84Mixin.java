/*
 * Forces Entity.m_142038_ to return true for entities that HakiClient82.outlines selects.
 * Otherwise the original result stands.
 */
package com.obtevan.demoniclegends.mixin.update19825;

import com.obtevan.demoniclegends.update19823.client.HakiClient82;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Entity.class, remap = false)
public abstract class ObservationGlow84Mixin {
    @Inject(method = "m_142038_()Z", at = @At("HEAD"), cancellable = true)
    private void sensed(CallbackInfoReturnable<Boolean> callback) {
        Entity entity = (Entity) (Object) this;
        // The && short-circuits, so HakiClient82.outlines is consulted only when f_46443_ of the
        // entity's m_9236_ level is true. Otherwise the original method runs.
        if (entity.m_9236_().f_46443_ && HakiClient82.outlines(entity))
            callback.setReturnValue(true);
    }
}
