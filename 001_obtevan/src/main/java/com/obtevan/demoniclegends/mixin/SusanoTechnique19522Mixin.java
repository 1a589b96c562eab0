/*
 * Cancels StartTechniqueEntityProcedure at its head for any entity whose Susano is active. No type
 * check is made, so this applies to players and mobs alike.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.update19522.ShanksSusano19522;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.StartTechniqueEntityProcedure", remap = false)
public abstract class SusanoTechnique19522Mixin {
    /**
     * The position arguments are ignored; only the entity's Susano state decides, and nothing runs
     * in place of the cancelled technique.
     */
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;DDD)V", at = @At("HEAD"), cancellable = true)
    private static void stopSword(LevelAccessor level, Entity entity, double x, double y, double z, CallbackInfo info) {
        // No technique can be started while Susano is active.
        if (ShanksSusano19522.active(entity)) info.cancel();
    }
}
