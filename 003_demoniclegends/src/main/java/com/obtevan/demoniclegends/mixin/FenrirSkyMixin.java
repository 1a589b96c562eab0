/*
 * Scales down the Vec3 results of ClientLevel.m_171660_ and m_104808_ while FenrirClient's eclipse
 * or WindClient's storm reports a positive dim strength, and leaves them unchanged otherwise.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.fenrir.client.FenrirClient;
import com.obtevan.demoniclegends.wind.client.WindClient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ClientLevel.class, remap = false)
public abstract class FenrirSkyMixin {
    @Inject(method = "m_171660_(Lnet/minecraft/world/phys/Vec3;F)Lnet/minecraft/world/phys/Vec3;", at = @At("RETURN"), cancellable = true)
    private void sky(Vec3 angle, float partialTick, CallbackInfoReturnable<Vec3> info) {
        // The stronger of the two effects wins; at dim 1 the vector is multiplied by 0.35, 0.22
        // and 0.3, and at dim 0.5 by 0.675, 0.61 and 0.65.
        float dim = Math.max(FenrirClient.eclipseDim(angle, partialTick), WindClient.stormDim(angle, partialTick));
        // Zero or negative dim leaves the original value untouched.
        if (dim <= 0.0F)
            return;
        info.setReturnValue(info.getReturnValue().m_82542_(1.0 - dim * 0.65,
                1.0 - dim * 0.78, 1.0 - dim * 0.7));
    }

    @Inject(method = "m_104808_(F)Lnet/minecraft/world/phys/Vec3;", at = @At("RETURN"), cancellable = true)
    private void clouds(float partialTick, CallbackInfoReturnable<Vec3> info) {
        // This hook reacts only to the eclipse, measured at the position from the m_91087_ chain;
        // at dim 1 it keeps 0.4 of the value.
        float dim = FenrirClient.eclipseDim(Minecraft.m_91087_().f_91063_.m_109153_().m_90583_(), partialTick);
        if (dim > 0.0F)
            info.setReturnValue(info.getReturnValue().m_82490_(1.0 - dim * 0.6));
    }
}
