/*
 * Routes every call of the Minepiece circle particle procedure into NativeParticles88.circle and
 * then skips the procedure's own body. The handler runs at the head of execute, passes all
 * fourteen arguments on in the same order, and cancels, so the original circle code never runs
 * after the forward.
 */
package com.obtevan.demoniclegends.mixin.update19829;

import com.obtevan.demoniclegends.update19829.NativeParticles88;

import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.ParticleGeneratorCircleProcedure", remap = false)
public abstract class NativeCircle88Mixin {
    /**
     * The handler's parameters must follow this descriptor exactly: a level, twelve doubles and a
     * String, then the callback.
     */
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDDDDDDDDDDLjava/lang/String;)V", at = @At("HEAD"), cancellable = true)
    private static void circle(LevelAccessor level, double yaw, double pitch, double x, double y, double z, double radius,
            double axis, double amount, double scale, double speed, double size, double lifetime, String particle,
            CallbackInfo callback) {
        NativeParticles88.circle(level, yaw, pitch, x, y, z, radius, axis, amount, scale, speed, size, lifetime, particle);
        // Without the cancel, the original body would also run.
        callback.cancel();
    }
}
