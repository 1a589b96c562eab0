package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.client.PossessionClient;

import net.minecraft.client.CameraType;
import net.minecraft.client.Options;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Injected into Options, so every camera change made through it is checked here.
 */
@Mixin(value = Options.class, remap = false)
public abstract class PossessionCameraMixin {

	/** While the local player is a possession victim, every camera change except third-person back is refused. */
	private void spectate(CameraType requested, CallbackInfo info) {
		// Third-person back is the only view let through.
		if (PossessionClient.victim() && requested != CameraType.THIRD_PERSON_BACK)
			info.cancel();
	}

}
