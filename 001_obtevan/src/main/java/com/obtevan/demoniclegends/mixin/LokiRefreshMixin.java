/*
 * Replaces UpdateSelectTechniqueProcedure.execute for entities where LokiStyle.active holds, so
 * their technique selection is refreshed through LokiStyle instead of the stock procedure.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.upgrade.LokiStyle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.UpdateSelectTechniqueProcedure", remap = false, priority = 1700)
public abstract class LokiRefreshMixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private static void refresh(LevelAccessor level, Entity entity, CallbackInfo info) {
        if (!LokiStyle.active(entity)) return;
        // Passes a step of 0, where the key handler passes -1 or +1; the cancel that follows keeps
        // the stock procedure from running afterwards.
        LokiStyle.select(entity, 0);
        info.cancel();
    }
}
