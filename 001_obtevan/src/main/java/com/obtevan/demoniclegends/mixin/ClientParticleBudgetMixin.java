/*
 * Checks each particle request against ClientParticleBudget at the head of the engine's
 * particle-creation method, using the engine's current client level and the particle's options and
 * position.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.client.performance.ClientParticleBudget;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.particles.ParticleOptions;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Refuses new client particles that exceed the particle budget before they are created. */
@Mixin(value = ParticleEngine.class, remap = false)
public abstract class ClientParticleBudgetMixin {
    /**
     * The engine's client level, passed to the budget check with each request.
     */
    @Shadow private ClientLevel f_107287_;

    @Inject(method = "m_107370_(Lnet/minecraft/core/particles/ParticleOptions;DDDDDD)Lnet/minecraft/client/particle/Particle;",
            at = @At("HEAD"), cancellable = true, require = 1)
    private void budget(ParticleOptions options, double x, double y, double z, double xa, double ya, double za,
            CallbackInfoReturnable<Particle> info) {
        // Returning null at the head skips the method body, so no particle object is built; the
        // three velocity values are not part of the check.
        if (!ClientParticleBudget.allow(this.f_107287_, options, x, y, z))
            info.setReturnValue(null);
    }
}
