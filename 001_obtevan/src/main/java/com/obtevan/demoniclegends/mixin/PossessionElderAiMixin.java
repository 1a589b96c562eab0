/*
 * Suspends AINasuProcedure for an entity by cancelling its execute at the head whenever
 * Revision22.aiBlocked returns true. Otherwise the procedure runs unchanged.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.upgrade.Revision22;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Pauses the elder's AI while Revision22 blocks it
@Mixin(targets = "net.mcreator.minepiece.procedures.AINasuProcedure",
        priority = 2100, remap = false)
public abstract class PossessionElderAiMixin {
    /**
     * The full descriptor pins the overload that takes the world, three coordinates and the
     * entity. Only the entity is read here.
     */
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
            at = @At("HEAD"), cancellable = true)
    private static void legends$pause(LevelAccessor world, double x, double y, double z,
            Entity entity, CallbackInfo info) {
        if (Revision22.aiBlocked(entity)) info.cancel();
    }
}
