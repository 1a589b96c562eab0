/*
 * Guards GunkoEntity's animation changes while a nightmare cast runs, reading the NightmareCasting
 * counter from the entity's persistent data.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.nightmares.NightmareSummoning;

import net.mcreator.minepiece.entity.GunkoEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = GunkoEntity.class, remap = false)
public abstract class NightmareAnimationMixin {

    // While casting, only the two nightmare animations may replace the current one.
    private void preserveCast(String animation, CallbackInfo info) {
        GunkoEntity entity = (GunkoEntity) (Object) this;
        // Entities for which killingham is false are never blocked.
        if (!NightmareSummoning.killingham(entity)) return;
        // A counter of zero or below means no cast is running, so any animation passes.
        if (entity.getPersistentData().m_128451_("NightmareCasting") <= 0) return;
        if ("vc_dream_pull".equals(animation) || "vc_sleep_wave".equals(animation)) return;
        // Cancelling drops the requested animation, so the current one keeps playing.
        info.cancel();
    }
}
