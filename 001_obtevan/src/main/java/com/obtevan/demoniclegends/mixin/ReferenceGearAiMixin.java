/*
 * Decides, on each call of StandaloneGears.npc for a LuffyWanoCountryEntity, whether the
 * standalone AI runs. If ReferenceGearCombat claims the call, npc is cancelled before its body.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.gear5.ReferenceGearCombat;
import com.obtevan.demoniclegends.gear5.StandaloneGears;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// The standalone gear AI is skipped while the reference combat ticks or takes an opening
@Mixin(value = StandaloneGears.class, priority = 2400, remap = false)
public abstract class ReferenceGearAiMixin {
    @Inject(method = "npc", at = @At("HEAD"), cancellable = true, remap = false)
    private static void newera$referenceAi(LuffyWanoCountryEntity gear, CallbackInfo info) {
        // Short-circuit order matters here. tick always runs first, opportunity is called only
        // when tick returns false, and either returning true cancels.
        if (ReferenceGearCombat.tick(gear) || ReferenceGearCombat.opportunity(gear))
            info.cancel();
    }
}
