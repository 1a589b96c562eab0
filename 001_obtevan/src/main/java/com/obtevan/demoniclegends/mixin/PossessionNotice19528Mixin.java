package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.update19528.CovenantActions19528;
import com.obtevan.demoniclegends.upgrade.PossessionActivation;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = PossessionActivation.class, remap = false)
public abstract class PossessionNotice19528Mixin {
    /**
     * Observes only and never cancels, so cast keeps its return value. A false result also
     * sends the player a possession notice.
     */
    @Inject(method = "cast", at = @At("RETURN"))
    private static void legends$notice(ServerPlayer player, CallbackInfoReturnable<Boolean> info) {
        if (!info.getReturnValue()) CovenantActions19528.possessionNotice(player);
    }
}
