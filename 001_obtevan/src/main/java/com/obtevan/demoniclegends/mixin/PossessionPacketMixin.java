/*
 * Gates gameplay packets on the server's packet listener by cancelling the handler when the
 * listener's player is possession-locked or held by IcePrison. Interact, use-item, use-item-on,
 * carried-slot, swing, player-action, player-command and abilities packets all pass through
 * legends$route. Movement is gated by IcePrison.controlsLocked, and the argument-less m_6942_ hook
 * checks only the possession lock. Every check except m_6942_ is skipped unless legends$onThread
 * is true. A handler that is not hooked here is processed normally.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.upgrade.IcePrison;
import com.obtevan.demoniclegends.upgrade.Possession;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerAbilitiesPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerCommandPacket;
import net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket;
import net.minecraft.network.protocol.game.ServerboundSwingPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Server gate: control packets from a possession-locked or ice-frozen player
// are refused on the server thread; other packets still flow.
@Mixin(value = ServerGamePacketListenerImpl.class, priority = 1900, remap = false)
public abstract class PossessionPacketMixin {
    /**
     * The listener's player. Every lock and freeze check below reads its state from this field.
     */
    @Shadow
    public ServerPlayer f_9743_;

    @Unique
    private static final ThreadLocal<Boolean> legends$forwarded = ThreadLocal.withInitial(() -> false);

    @Unique
    private boolean legends$onThread() {
        // Returns what m_18695_ reports for the player's server, which the class comment ties to
        // the server thread. When it is false, the hooks leave the call alone, so refusal happens
        // only in the on-thread pass.
        return f_9743_.m_20194_().m_18695_();
    }

    /**
     * Shared body for the eight packet hooks. The packet itself is never read, so the decision
     * rests entirely on the player's state, not on what the packet contains.
     */
    @Unique
    private void legends$route(Packet<ServerGamePacketListener> packet, CallbackInfo info) {
        // An early return leaves info uncancelled, so a call that is not on the thread reaches the
        // original handler untouched.
        if (!legends$onThread()) return;
        // Either condition is enough. For example, a locked player who is not frozen is still
        // refused.
        if (Possession.locked(f_9743_) || IcePrison.frozen(f_9743_)) info.cancel();
    }

    // The ice prison withholds movement input
    @Inject(method = "m_7185_", at = @At("HEAD"), cancellable = true)
    private void legends$noMove(ServerboundMovePlayerPacket packet, CallbackInfo info) {
        // Movement uses controlsLocked rather than route's locked-or-frozen pair, so a
        // possession-locked player whom controlsLocked does not report still has movement packets
        // processed.
        if (legends$onThread() && IcePrison.controlsLocked(f_9743_)) info.cancel();
    }

    /**
     * Each hook from here to the abilities packet uses a full descriptor to select the handler
     * overload for its packet type, then defers to legends$route.
     */
    @Inject(method = "m_6371_(Lnet/minecraft/network/protocol/game/ServerboundInteractPacket;)V",
            at = @At("HEAD"), cancellable = true)
    private void legends$noInteract(ServerboundInteractPacket packet, CallbackInfo info) {
        legends$route(packet, info);
    }

    @Inject(method = "m_6374_(Lnet/minecraft/network/protocol/game/ServerboundUseItemOnPacket;)V",
            at = @At("HEAD"), cancellable = true)
    private void legends$noUseOn(ServerboundUseItemOnPacket packet, CallbackInfo info) {
        legends$route(packet, info);
    }

    @Inject(method = "m_6361_(Lnet/minecraft/network/protocol/game/ServerboundUseItemPacket;)V",
            at = @At("HEAD"), cancellable = true)
    private void legends$noUse(ServerboundUseItemPacket packet, CallbackInfo info) {
        legends$route(packet, info);
    }

    @Inject(method = "m_6536_(Lnet/minecraft/network/protocol/game/ServerboundSetCarriedItemPacket;)V",
            at = @At("HEAD"), cancellable = true)
    private void legends$noSlot(ServerboundSetCarriedItemPacket packet, CallbackInfo info) {
        legends$route(packet, info);
    }

    @Inject(method = "m_7454_(Lnet/minecraft/network/protocol/game/ServerboundSwingPacket;)V",
            at = @At("HEAD"), cancellable = true)
    private void legends$noHit(ServerboundSwingPacket packet, CallbackInfo info) {
        legends$route(packet, info);
    }

    @Inject(method = "m_7424_(Lnet/minecraft/network/protocol/game/ServerboundPlayerActionPacket;)V",
            at = @At("HEAD"), cancellable = true)
    private void legends$noAction(ServerboundPlayerActionPacket packet, CallbackInfo info) {
        legends$route(packet, info);
    }

    @Inject(method = "m_6869_(Lnet/minecraft/network/protocol/game/ServerboundPlayerCommandPacket;)V",
            at = @At("HEAD"), cancellable = true)
    private void legends$noCommand(ServerboundPlayerCommandPacket packet, CallbackInfo info) {
        legends$route(packet, info);
    }

    /**
     * The abilities packet is refused under the same two conditions as the other routed packets.
     */
    @Inject(method = "m_7438_(Lnet/minecraft/network/protocol/game/ServerboundPlayerAbilitiesPacket;)V",
            at = @At("HEAD"), cancellable = true)
    private void legends$noFly(ServerboundPlayerAbilitiesPacket packet, CallbackInfo info) {
        legends$route(packet, info);
    }

    /**
     * This handler takes no target arguments and skips legends$onThread, so a possession-locked
     * player has the call cancelled whichever thread it arrives on. The ice freeze plays no part
     * here.
     */
    @Inject(method = "m_6942_", at = @At("HEAD"), cancellable = true)
    private void legends$noInventory(CallbackInfo info) {
        if (Possession.locked(f_9743_)) info.cancel();
    }
}
