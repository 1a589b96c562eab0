package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.update19528.ThorAbility19528;
import com.obtevan.demoniclegends.upgrade.LokiStyle;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = LokiStyle.class, remap = false)
public abstract class ThorStyle19528Mixin {
    /**
     * Only a server player with the Loki style active, whose selected move has action
     * ThorAbility19528.ACTION, is sent to ThorAbility19528.cast. That result is returned.
     */
    @Inject(method = "cast(Lnet/minecraft/world/entity/Entity;)Z", at = @At("HEAD"), cancellable = true)
    private static void thor(Entity entity, CallbackInfoReturnable<Boolean> cancel) {
        if (entity instanceof ServerPlayer player
                && LokiStyle.active(player)
                && LokiStyle.MOVES[LokiStyle.selected(player)].action() == ThorAbility19528.ACTION)
            cancel.setReturnValue(ThorAbility19528.cast(player));
    }
}
