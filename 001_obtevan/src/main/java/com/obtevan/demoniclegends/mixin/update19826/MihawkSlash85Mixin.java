/*
 * Runs MihawkSlash85.color on the entity before either of two targeted slash procedures. Both
 * share the same execute signature, so one injector serves both.
 */
package com.obtevan.demoniclegends.mixin.update19826;

import com.obtevan.demoniclegends.update19826.MihawkSlash85;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = {"net.mcreator.minepiece.procedures.AIEntitySlashProcedure",
                  "net.mcreator.minepiece.procedures.AIProjectileSlashProcedure"},
        remap = false)
public abstract class MihawkSlash85Mixin {

    // The hook is not cancellable, so the original slash procedure always runs afterwards. The
    // world argument is passed through unused.
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"))
    private static void green(LevelAccessor world, Entity entity, CallbackInfo callback) {
        // A null entity would be passed on to MihawkSlash85.color unchecked.
        MihawkSlash85.color(entity);
    }
}
