/*
 * Keeps a possessed victim's client camera in the third-person back view by cancelling the Options
 * method m_92157_, which receives a CameraType, whenever PossessionClient reports a victim and the
 * requested type is any other view.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.client.PossessionClient;

import net.minecraft.client.CameraType;
import net.minecraft.client.Options;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Options.class, remap = false)
public abstract class PossessionCameraMixin {
    /**
     * Cancelling at HEAD drops the requested type, so the camera keeps its current setting, while
     * a THIRD_PERSON_BACK request still runs normally.
     */
    @Inject(method = "m_92157_", at = @At("HEAD"), cancellable = true)
    private void legends$spectate(CameraType type, CallbackInfo info) {
        // A possessed victim is held in the third-person back view
        if (PossessionClient.victim() && type != CameraType.THIRD_PERSON_BACK) info.cancel();
    }
}
