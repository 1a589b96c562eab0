/*
 * Routes every call of the Minepiece particle procedure into NativeParticles88.emit and skips the
 * procedure's own body. The handler runs at the head of execute, forwards the level, ten doubles
 * and the particle name in their original order, then cancels the callback.
 */
package com.obtevan.demoniclegends.mixin.update19829;

import com.obtevan.demoniclegends.update19829.NativeParticles88;

import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.ParticleGeneratorProcedure", remap = false)
public abstract class NativeParticle88Mixin {
    /**
     * The argument order differs from the circle procedure: amount comes first here, before x, y
     * and z.
     */
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDDDDDDDDLjava/lang/String;)V", at = @At("HEAD"), cancellable = true)
    private static void emit(LevelAccessor level, double amount, double x, double y, double z, double radius, double scale,
            double speed, double count, double size, double lifetime, String particle, CallbackInfo callback) {
        NativeParticles88.emit(level, amount, x, y, z, radius, scale, speed, count, size, lifetime, particle);
        // Cancelling keeps the original emitter from running as well.
        callback.cancel();
    }
}
