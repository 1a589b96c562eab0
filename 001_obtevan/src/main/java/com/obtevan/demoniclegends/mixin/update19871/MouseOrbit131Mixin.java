/*
 * Intercepts each call that MouseHandler.m_91523_ makes to LocalPlayer.m_19884_ with the mouse
 * deltas. While orbiting is active for that player, the deltas go to Orbit131.turn instead.
 */
package com.obtevan.demoniclegends.mixin.update19871;

import com.obtevan.demoniclegends.update19871.client.Orbit131;

import net.minecraft.client.MouseHandler;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = MouseHandler.class, remap = false)
public abstract class MouseOrbit131Mixin {
	@Redirect(method = "m_91523_()V", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/player/LocalPlayer;m_19884_(DD)V"), remap = false)
	private void orbit(LocalPlayer player, double x, double y) {
		if (Orbit131.active(player))
			Orbit131.turn(player, x, y);
		else
			player.m_19884_(x, y);
	}
}
