/*
 * Cancels AIShanksProcedure.execute at its head whenever ExpansionCombat.npcWifi returns true for
 * the entity. The expansion combat and the stock AI therefore never both act in the same call.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.expansion.ExpansionCombat;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Shanks' AI is skipped while the Wi-Fi combat owns the entity
@Mixin(targets = "net.mcreator.minepiece.procedures.AIShanksProcedure", priority = 4500, remap = false)
public abstract class ShanksWifiAiMixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V",
            at = @At("HEAD"), cancellable = true, remap = false)
    private static void newera$wifiAi(LevelAccessor world, Entity entity, CallbackInfo info) {
        // The world argument is unused, and npcWifi gets the entity unchecked. A false answer lets
        // the procedure run as normal.
        if (ExpansionCombat.npcWifi(entity)) info.cancel();
    }
}
