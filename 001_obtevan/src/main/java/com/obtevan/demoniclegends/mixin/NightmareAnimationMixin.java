/*
 * GunkoEntity.setAnimation is checked at its head. When NightmareSummoning.killingham accepts the
 * entity and its persistent "NightmareCasting" integer is positive, any animation name other than
 * vc_dream_pull and vc_sleep_wave is dropped.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.nightmares.NightmareSummoning;

import net.mcreator.minepiece.entity.GunkoEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** While Killingham is casting, blocks every animation except its two cast animations. */
@Mixin(value = GunkoEntity.class, remap = false)
public abstract class NightmareAnimationMixin {
    @Inject(method = "setAnimation(Ljava/lang/String;)V", at = @At("HEAD"), cancellable = true)
    private void preserveCast(String name, CallbackInfo ci) {
        GunkoEntity gunko = (GunkoEntity) (Object) this;
        // Example: with NightmareCasting 2, "walk" is cancelled and "vc_sleep_wave" plays; with 0
        // any name plays. A null name is cancelled too, because equals on the literal returns
        // false for it.
        if (NightmareSummoning.killingham(gunko)
                && gunko.getPersistentData().m_128451_(
                        "NightmareCasting") > 0
                && !"vc_dream_pull".equals(name)
                && !"vc_sleep_wave".equals(name)) ci.cancel();
    }
}
