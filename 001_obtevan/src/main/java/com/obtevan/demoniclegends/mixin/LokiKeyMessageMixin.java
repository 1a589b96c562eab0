/*
 * Intercepts KeyChangeTechniqueMessage.pressAction before it runs and, for players where
 * LokiStyle.active holds, routes the key to LokiStyle instead. Priority 2400 sets its order among
 * other hooks on that method.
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
    private static void cycle(Player player, int type, int pressed, CallbackInfo info) {
        if (player == null || !LokiStyle.active(player)) return;
        // Only type 0 moves the selection: m_6144_ true steps back by one, otherwise forward by
        // one. Every other type is still swallowed by the cancel below.
        if (type == 0) LokiStyle.select(player, player.m_6144_() ? -1 : 1);
        info.cancel();
    }
}
