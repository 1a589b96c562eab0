/*
 * Rewrites the sender that a network context reports. The original result is passed through
 * Possession.sender, so custom packet handlers act on the player Possession picks.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.upgrade.Possession;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = NetworkEvent.Context.class, remap = false, priority = 1900)
public abstract class PossessionSenderMixin {

	/** Replaces the reported sender with the player Possession resolves for it. */
	private void route(CallbackInfoReturnable<ServerPlayer> info) {
		info.setReturnValue(Possession.sender(info.getReturnValue()));
	}

}
