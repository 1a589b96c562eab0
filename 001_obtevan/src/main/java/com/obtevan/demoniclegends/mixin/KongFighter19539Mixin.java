/*
 * Replaces the Garp AI procedure with KongEntity19539's own fighter logic for that entity:
 * fighter() runs and the original AI is cancelled. Every other entity runs the original procedure.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.kong19539.KongEntity19539;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.AIGarpProcedure",
        remap = false, priority = 9500)
public abstract class KongFighter19539Mixin {

    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private static void newera$fighter(LevelAccessor level, Entity entity,
            CallbackInfo ci) {
        // No side check is made here, unlike the Joyboy AI hook, so fighter() runs on whichever
        // side calls execute.
        if (entity instanceof KongEntity19539 kong) {
            kong.fighter();
            ci.cancel();
        }
    }
}
