/*
 * Gives SaturnBoss90 first refusal on the Gunko AI procedure's execute call. When tick returns
 * true, it has handled the entity this call and the original AI is skipped. When it returns false,
 * the original runs.
 */
package com.obtevan.demoniclegends.mixin.update19831;

import com.obtevan.demoniclegends.update19831.SaturnBoss90;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.AIGunkoProcedure", remap = false, priority = 8000)
public abstract class SaturnSpider90Mixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private static void spider(LevelAccessor level, Entity entity, CallbackInfo callback) {
        // SaturnBoss90.tick is called on every invocation of the procedure and receives the same
        // level and entity.
        if (SaturnBoss90.tick(level, entity)) {
            callback.cancel();
        }
    }
}
