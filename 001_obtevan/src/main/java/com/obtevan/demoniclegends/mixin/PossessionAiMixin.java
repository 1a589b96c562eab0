/*
 * Hooks the head of four native AI procedures (Gunko, Shamrock, DorryBrogy and Imu) and skips each
 * body whenever Revision22.aiBlocked reports the actor's AI as blocked. Otherwise they run
 * unchanged.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.upgrade.Revision22;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Skips these native AI procedures while Revision22 blocks the entity's AI. */
@Mixin(
        targets = {
                "net.mcreator.minepiece.procedures.AIGunkoProcedure",
                "net.mcreator.minepiece.procedures.AIShamrockProcedure",
                "net.mcreator.minepiece.procedures.AIDorryBrogyProcedure",
                "net.mcreator.minepiece.procedures.AIImuProcedure"
        },
        remap = false,
        priority = 2100)
public abstract class PossessionAiMixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private static void pause(LevelAccessor world, Entity actor, CallbackInfo callback) {
        // NativeImuAI's redirect still calls AIImuProcedure for entities other than the neronaimu
        // ImuEntity, so those calls pass through this check as well.
        if (Revision22.aiBlocked(actor)) callback.cancel();
    }
}
