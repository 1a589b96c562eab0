package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.gear5.NpcBarrageController;
import com.obtevan.demoniclegends.joyboy.ToonCombat;

import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/*
 * Skips the NPC barrage controller while the Toon combat routine is running
 * for the same mob.
 */
@Mixin(value = NpcBarrageController.class, remap = false)
public abstract class ToonBarrageCoordinationMixin {

    /**
     * Cancelling here only skips the barrage controller for this call; the Toon routine decides
     * when it is running, so both never drive the same mob at once.
     */
    private static void newera$coordinate(Mob wearer, CallbackInfo info) {
        if (ToonCombat.running(wearer)) info.cancel();
    }
}
