/*
 * Lets ClientParticleBudget veto particle creation. When allow rejects the options and position in
 * the engine's level, creation returns null and no particle is made.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.client.performance.ClientParticleBudget;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.particles.ParticleOptions;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ParticleEngine.class, remap = false)
public abstract class ClientParticleBudgetMixin {
    /**
     * The engine's level, passed to the budget check.
     */
    @Shadow private ClientLevel f_107287_;

    private void budget(ParticleOptions options, double x, double y, double z,
                        double vx, double vy, double vz,
                        CallbackInfoReturnable<Particle> info) {
        if (!ClientParticleBudget.allow(f_107287_, options, x, y, z)) {
            info.setReturnValue(null);
        }
    }
}
