/*
 * Pauses LokiStyle's per-player tick while a server player is in a Fenrir form: the Loki speed is
 * switched off through LokiEquipment.speed, any rig with a nonzero action is suspended, and the
 * regular style tick is skipped.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.fenrir.FenrirController;
import com.obtevan.demoniclegends.upgrade.LokiEquipment;
import com.obtevan.demoniclegends.upgrade.LokiStyle;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LokiStyle.class, remap = false)
public abstract class FenrirStyleMixin {
    @Inject(method = "tick(Lnet/minecraftforge/event/TickEvent$PlayerTickEvent;)V", at = @At("HEAD"), cancellable = true)
    private static void style(TickEvent.PlayerTickEvent event, CallbackInfo info) {
        // Players that are not ServerPlayer, and players in form 0, go on to the original tick.
        if (FenrirController.form(event.player) > 0 && event.player instanceof ServerPlayer player) {
            LokiEquipment.speed(player, false);
            LegendEntity rig = LokiStyle.rig(player);
            if (rig != null && rig.action() != 0)
                LokiStyle.suspend(player);
            info.cancel();
        }
    }
}
