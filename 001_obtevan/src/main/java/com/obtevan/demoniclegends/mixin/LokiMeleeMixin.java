/*
 * Puts one head hook on execute(LevelAccessor, Entity) in both CalculateAttackProcedure and
 * WeakAttackProcedure, so LokiStyle.melee decides whether either stock attack procedure runs.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.upgrade.LokiStyle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = {
        "net.mcreator.minepiece.procedures.CalculateAttackProcedure",
        "net.mcreator.minepiece.procedures.WeakAttackProcedure"
}, remap = false, priority = 1400)
public abstract class LokiMeleeMixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private static void melee(LevelAccessor level, Entity entity, CallbackInfo info) {
        // When LokiStyle.melee returns true the procedure body is skipped entirely; false lets it
        // run unchanged. It is called for every entity, so melee must cope with entities that are
        // not in Loki style.
        if (LokiStyle.melee(entity)) info.cancel();
    }
}
