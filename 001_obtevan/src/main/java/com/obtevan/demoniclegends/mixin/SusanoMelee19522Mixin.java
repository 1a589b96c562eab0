/*
 * Blocks Mob's m_7327_ melee-hit method at its head whenever ShanksSusano19522 reports that the
 * mob's Susano is active.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.update19522.ShanksSusano19522;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Mob.class, remap = false)
public abstract class SusanoMelee19522Mixin {

    /**
     * setReturnValue(false) cancels the method, so the native hit code is skipped and callers
     * receive false. Mobs without an active Susano attack normally.
     */
    @Inject(method = "m_7327_(Lnet/minecraft/world/entity/Entity;)Z", at = @At("HEAD"), cancellable = true)
    private void stopSword(Entity target, CallbackInfoReturnable<Boolean> info) {
        // No normal melee hit while Susano is active.
        if (ShanksSusano19522.active((Entity) (Object) this)) info.setReturnValue(false);
    }
}
