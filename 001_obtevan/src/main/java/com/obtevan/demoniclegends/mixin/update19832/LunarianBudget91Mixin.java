/*
 * Applies LunarianFlight91's allowance to both the player and AI fly-active procedures through one
 * shared handler. When allow returns false, flight activation is cancelled for that call. When it
 * returns true, the original procedure runs.
 */
package com.obtevan.demoniclegends.mixin.update19832;

import com.obtevan.demoniclegends.update19832.LunarianFlight91;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Both targets share this descriptor, so the single injection matches each of them.
 */
@Mixin(targets = {"net.mcreator.minepiece.procedures.FlyActiveProcedure", "net.mcreator.minepiece.procedures.AIFlyActiveProcedure"}, remap = false)
public abstract class LunarianBudget91Mixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private static void budget(LevelAccessor level, Entity entity, CallbackInfo callback) {
        if (!LunarianFlight91.allow(entity)) {
            callback.cancel();
        }
    }
}
