/*
 * Rewrites the player returned by Forge's NetworkEvent.Context.getSender on every call. Each
 * custom packet handler that asks for its sender therefore sees whatever Possession.sender maps
 * the real sender to.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.upgrade.Possession;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Server routing: the packet sender is mapped through Possession.sender
@Mixin(value = NetworkEvent.Context.class, priority = 1900, remap = false)
public abstract class PossessionSenderMixin {
    @Inject(method = "getSender", at = @At("RETURN"), cancellable = true)
    private void legends$route(CallbackInfoReturnable<ServerPlayer> info) {
        // The original result goes straight into Possession.sender, even when it is null, and the
        // return value is always replaced by sender's answer.
        info.setReturnValue(Possession.sender(info.getReturnValue()));
    }
}
