/*
 * Cancels NpcBarrageController.available at its head for any Mob that ReferenceGearCombat.running
 * reports, so none of that method's body runs for such a host.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.gear5.NpcBarrageController;
import com.obtevan.demoniclegends.gear5.ReferenceGearCombat;

import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// The NPC barrage is suppressed while the reference gear combat runs
@Mixin(value = NpcBarrageController.class, priority = 2400, remap = false)
public abstract class ReferenceGearBarrageMixin {
    /**
     * Because the handler takes a plain CallbackInfo, available is a void target, and cancelling
     * simply ends it early.
     */
    @Inject(method = "available", at = @At("HEAD"), cancellable = true, remap = false)
    private static void newera$referenceBarrage(Mob host, CallbackInfo info) {
        if (ReferenceGearCombat.running(host)) info.cancel();
    }
}
