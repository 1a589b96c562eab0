/*
 * Runs ClientParticleBudget.allow at the start of ParticleEngine's m_107370_, passing the engine's
 * shadowed ClientLevel, the particle type and the spawn position.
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

@Mixin(value = ParticleEngine.class, remap = false)
public abstract class ClientParticleBudgetMixin {

    @Shadow private ClientLevel f_107287_;

    @Inject(method = "m_107370_", at = @At("HEAD"), cancellable = true, remap = false)
    private void budget(ParticleOptions type, double x, double y, double z, double dx, double dy, double dz, CallbackInfoReturnable<Particle> returnable) {
        // When the budget refuses, the method is cut short with a null result, so no particle is
        // created; the velocity arguments play no part in the decision.
        if (!ClientParticleBudget.allow(f_107287_, type, x, y, z)) returnable.setReturnValue(null);
    }
}
