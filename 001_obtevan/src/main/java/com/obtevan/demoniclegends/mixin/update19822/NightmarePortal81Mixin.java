/*
 * Gates NightmarePortal.spawn through NightmareRuntime81.allow. When the runtime refuses a spawn,
 * the method returns null without running its body, so callers of spawn must handle a null entity.
 */
package com.obtevan.demoniclegends.mixin.update19822;

import com.obtevan.demoniclegends.nightmares.NightmareEntity;
import com.obtevan.demoniclegends.nightmares.NightmarePortal;
import com.obtevan.demoniclegends.update19822.NightmareRuntime81;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = NightmarePortal.class, remap = false)
public abstract class NightmarePortal81Mixin {

    @Inject(method = "spawn(Lnet/minecraft/world/entity/LivingEntity;)Lcom/obtevan/demoniclegends/nightmares/NightmareEntity;", at = @At("HEAD"), cancellable = true)
    private void limit(LivingEntity owner, CallbackInfoReturnable<NightmareEntity> callback) {
        // Casting through Object is needed because the mixin class is not a NightmarePortal at
        // compile time. At runtime, this is the portal instance.
        if (!NightmareRuntime81.allow((NightmarePortal) (Object) this, owner))
            callback.setReturnValue(null);
    }
}
