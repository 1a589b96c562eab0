/*
 * Intercepts KeyChangeTechniqueMessage for players with LokiStyle active. Key 0 steps the Loki
 * selection by -1 when m_6144_() is true and by +1 otherwise, and the message is cancelled for
 * every key.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.upgrade.LokiStyle;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.network.KeyChangeTechniqueMessage", remap = false, priority = 2400)
public abstract class LokiKeyMessageMixin {
	private static void cycle(Player player, int key, int code, CallbackInfo callback) {
		// A null player falls through to the original handling.
		if (player != null && LokiStyle.active(player)) {
			if (key == 0) {
				LokiStyle.select(player, player.m_6144_() ? -1 : 1);
			}
			callback.cancel();
		}
	}
}
