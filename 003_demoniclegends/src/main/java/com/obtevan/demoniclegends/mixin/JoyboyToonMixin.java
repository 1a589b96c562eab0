/*
 * Lets ToonCombat take over from JoyboyCombat: each handler cancels the hooked JoyboyCombat method
 * whenever ToonCombat.control returns true for the entity.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.joyboy.JoyboyCombat;
import com.obtevan.demoniclegends.joyboy.JoyboyEntity;
import com.obtevan.demoniclegends.joyboy.ToonCombat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = JoyboyCombat.class, remap = false)
public abstract class JoyboyToonMixin {
	private static void newera$toon(JoyboyEntity joyboy, CallbackInfo callback) {
		if (ToonCombat.control(joyboy)) {
			callback.cancel();
		}
	}

	private static void newera$betweenNativeMoves(JoyboyEntity joyboy, int move, CallbackInfo callback) {
		// Moves 25 and 31 are never blocked here, even under toon control.
		if (move != 25 && move != 31 && ToonCombat.control(joyboy)) {
			callback.cancel();
		}
	}
}
