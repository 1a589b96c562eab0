/*
 * Pauses NpcBarrageController.tick for a mob while ToonCombat.running is true, so the barrage
 * controller and toon combat do not drive the same mob at once. Once running turns false, the
 * controller's tick resumes.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.gear5.NpcBarrageController;
import com.obtevan.demoniclegends.joyboy.ToonCombat;

import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value=NpcBarrageController.class, remap=false)
public abstract class ToonBarrageCoordinationMixin {
    @Inject(method = "tick(Lnet/minecraft/world/entity/Mob;)V", at = @At("HEAD"), cancellable = true)
    private static void newera$coordinate(Mob npc, CallbackInfo call) {
        if(ToonCombat.running(npc)) call.cancel();
    }
}
