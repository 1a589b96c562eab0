/*
 * Lets GearFive81.tick take over the npc step of the mod's own StandaloneGears for a
 * LuffyWanoCountryEntity. Whenever that hook reports it handled the tick, the step is cancelled.
 */
package com.obtevan.demoniclegends.mixin.update19822;

import com.obtevan.demoniclegends.gear5.StandaloneGears;
import com.obtevan.demoniclegends.update19822.GearFive81;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = StandaloneGears.class, remap = false, priority = 2400)
public abstract class G5Controller81Mixin {
    @Inject(method = "npc(Lnet/mcreator/minepiece/entity/LuffyWanoCountryEntity;)V", at = @At("HEAD"), cancellable = true)
    private static void npcScenes(LuffyWanoCountryEntity entity, CallbackInfo callback) {
        // A false result leaves the original npc logic to run after this hook. A true result means
        // GearFive81 did the work, so the original is skipped.
        if (GearFive81.tick(entity))
            callback.cancel();
    }
}
