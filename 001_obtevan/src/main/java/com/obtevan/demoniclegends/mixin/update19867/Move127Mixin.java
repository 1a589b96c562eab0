/*
 * Freezes a player's input on the server while Nika127.manualBlocked reports them blocked.
 * Movement packets and entity interaction packets from that connection are dropped at the head of
 * their handlers. Both handlers share blocked(), which reads the shadowed f_9743_ player of this
 * packet listener.
 */
package com.obtevan.demoniclegends.mixin.update19867;

import com.obtevan.demoniclegends.update19867.Nika127;

import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ServerGamePacketListenerImpl.class, remap = false)
public abstract class Move127Mixin {
    /**
     * Shadowed so the mixin can read the connection's player. The declaration must match the
     * target field's type and visibility.
     */
    @Shadow
    public ServerPlayer f_9743_;

    private boolean blocked() {
        return Nika127.manualBlocked(this.f_9743_);
    }

    @Inject(method = "m_7185_(Lnet/minecraft/network/protocol/game/ServerboundMovePlayerPacket;)V", at = @At("HEAD"), cancellable = true)
    private void move(ServerboundMovePlayerPacket packet, CallbackInfo callback) {
        // Cancelling skips the whole handler, so the server does not apply anything the movement
        // packet reports.
        if (this.blocked()) callback.cancel();
    }

    @Inject(method = "m_6371_(Lnet/minecraft/network/protocol/game/ServerboundInteractPacket;)V", at = @At("HEAD"), cancellable = true)
    private void interact(ServerboundInteractPacket packet, CallbackInfo callback) {
        // Interaction packets are dropped the same way, so a blocked player's attacks and uses of
        // entities never reach the server logic.
        if (this.blocked()) callback.cancel();
    }
}
