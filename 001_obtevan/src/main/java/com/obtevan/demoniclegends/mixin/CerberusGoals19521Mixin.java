package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.VoidCerberus;
import com.obtevan.demoniclegends.update19521.Runtime19521;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LegendEntity.class, remap = false)
public abstract class CerberusGoals19521Mixin {
    // The Cerberus's own AI tick bites and paths, so his melee goal is taken out.
    @Inject(method = "m_8099_()V", at = @At("TAIL"))
    private void newEra$cerberusGoals(CallbackInfo info) {
        if ((Object) this instanceof VoidCerberus) Runtime19521.cerberusGoals(((KidGoalAccess) this).newEraGoals());
    }
}
