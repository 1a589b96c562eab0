/*
 * Replaces the targeted AIGabanProcedure with Silver85.tick for entities that Combat85.silver
 * selects. Every other entity keeps the original AI.
 */
package com.obtevan.demoniclegends.mixin.update19826;

import com.obtevan.demoniclegends.update19826.Combat85;
import com.obtevan.demoniclegends.update19826.Silver85;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.AIGabanProcedure", remap = false, priority = 32700)
public abstract class SilverFighter85Mixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private static void fighter(LevelAccessor world, Entity entity, CallbackInfo callback) {
        // Both the world and the entity are forwarded unchanged, so Silver85 sees exactly what the
        // original procedure would have received.
        if (Combat85.silver(entity)) {
            Silver85.tick(world, entity);
            // Cancelling here means that for a matched entity, the original AI never runs on the
            // same call.
            callback.cancel();
        }
    }
}
