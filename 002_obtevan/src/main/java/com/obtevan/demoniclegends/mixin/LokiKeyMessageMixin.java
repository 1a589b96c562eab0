/*
 * Takes over the technique-change key message for players for whom LokiStyle.active is true. Key 0
 * steps the selected style by one, stepping backwards when player.m_6144_() is true. Every key
 * from such a player cancels the original handler. A null player and other players go through
 * unchanged.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.upgrade.LokiStyle;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.network.KeyChangeTechniqueMessage", remap = false, priority = 2400)
public abstract class LokiKeyMessageMixin {

    @Inject(method = "pressAction", at = @At("HEAD"), cancellable = true, remap = false)
    private static void cycle(Player player, int key, int event, CallbackInfo callback) {
        if (player != null && LokiStyle.active(player)) {
            if (key == 0)
                LokiStyle.select(player, player.m_6144_() ? -1 : 1);
            callback.cancel();
        }
    }
}
