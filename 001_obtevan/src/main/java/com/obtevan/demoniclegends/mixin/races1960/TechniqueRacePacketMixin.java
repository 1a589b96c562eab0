/*
 * Intercepts SelectTechniqueButtonMessage.handleButtonAction before it runs. For button ids 7, 9,
 * 10 and 12 it sends the player a fixed text message and cancels the handler. Every other id is
 * processed by the original code.
 */
package com.obtevan.demoniclegends.mixin.races1960;

import java.util.HashMap;

import net.mcreator.minepiece.network.SelectTechniqueButtonMessage;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SelectTechniqueButtonMessage.class, remap = false)
public abstract class TechniqueRacePacketMixin {
	@Inject(method = "handleButtonAction(Lnet/minecraft/world/entity/player/Player;IIIILjava/util/HashMap;)V", at = @At("HEAD"), cancellable = true)
	private static void racialEntriesMoved(Player entity, int buttonID, int x, int y, int z, HashMap<String, String> guistate, CallbackInfo ci) {
		// Any id outside these four, including negative or out-of-range ones, falls through to the
		// original handler unchanged.
		if (buttonID == 7 || buttonID == 9 || buttonID == 10 || buttonID == 12) {
			// The message is sent before cancel, so the player still gets feedback even though the
			// action itself is dropped.
			entity.m_5661_(Component.m_237113_("Choose a race when you first join. Creative players can use a Race Changer."), true);
			ci.cancel();
		}
	}
}
