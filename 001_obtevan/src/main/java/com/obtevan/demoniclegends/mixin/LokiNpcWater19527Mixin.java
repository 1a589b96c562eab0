/*
 * Calls LokiWater19527.npc on every LegendEntity at the start of its m_8119_ method, before any of
 * that method's own logic, for all profiles, leaving the choice of whether anything applies to
 * LokiWater19527.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.update19527.LokiWater19527;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LegendEntity.class, remap = false)
public abstract class LokiNpcWater19527Mixin {
    @Inject(method = "m_8119_()V", at = @At("HEAD"))
    private void water(CallbackInfo info) {
        LokiWater19527.npc((LegendEntity) (Object) this);
    }
}
