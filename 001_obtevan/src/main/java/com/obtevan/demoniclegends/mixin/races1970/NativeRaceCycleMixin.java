/*
 * Gives NativeRaceMoves first say over the technique-change key. NativeRaceMoves.cycle runs at the
 * head of the base key procedure, and its return value decides whether the base cycling logic runs
 * after it.
 */
package com.obtevan.demoniclegends.mixin.races1970;

import com.obtevan.demoniclegends.races1960.NativeRaceMoves;

import net.mcreator.minepiece.procedures.KeyChangeTechniqueOnKeyPressedProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = KeyChangeTechniqueOnKeyPressedProcedure.class, remap = false, priority = 30000)
public abstract class NativeRaceCycleMixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private static void nativeRaceCycle(LevelAccessor world, Entity entity, CallbackInfo ci) {
        // cycle has already acted on the entity by the time its result is read; true skips the
        // base procedure, and false lets it run as well.
        if (NativeRaceMoves.cycle(entity)) ci.cancel();
    }
}
