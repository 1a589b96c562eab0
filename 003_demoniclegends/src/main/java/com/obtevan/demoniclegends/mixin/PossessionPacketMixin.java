/*
 * Filters serverbound gameplay packets for a player who is possessed or held by the ice prison.
 * Eight handler hooks funnel into legends$route, which cancels only on the server main thread and
 * only while Possession.locked or IcePrison.frozen holds. Movement has its own check on
 * IcePrison.controlsLocked, and the inventory hook tests Possession.locked alone. Every check
 * reads the connection's player through the shadowed field.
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
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ServerGamePacketListenerImpl.class, remap = false, priority = 1900)
public abstract class PossessionPacketMixin {

	@Shadow
	public ServerPlayer f_9743_;

	@Unique
	private static final ThreadLocal<Boolean> legends$forwarded = ThreadLocal.withInitial(() -> Boolean.FALSE);

	/** True when running on the server's main thread. */
	@Unique
	private boolean legends$onThread() {
		// Off-thread calls get false, so legends$route and move let those calls through without
		// looking at the player's state.
		return this.f_9743_.m_20194_().m_18695_();
	}

	/** Drops the packet on the server thread while the player is possessed or frozen. */
	@Unique
	private void legends$route(Packet<ServerGamePacketListener> packet, CallbackInfo info) {
		// Both conditions are required: a possessed or frozen player's packet is dropped only on
		// the main-thread call.
		if (legends$onThread() && (Possession.locked(this.f_9743_) || IcePrison.frozen(this.f_9743_)))
			info.cancel();
	}

	private void interact(ServerboundInteractPacket packet, CallbackInfo info) {
		legends$route(packet, info);
	}

	/** Movement is dropped while the ice prison locks the player's controls. */
	private void move(ServerboundMovePlayerPacket packet, CallbackInfo info) {
		// Uses controlsLocked rather than locked or frozen, so a possessed player's movement
		// packets are not stopped here.
		if (legends$onThread() && IcePrison.controlsLocked(this.f_9743_))
			info.cancel();
	}

	private void useOn(ServerboundUseItemOnPacket packet, CallbackInfo info) {
		legends$route(packet, info);
	}

	private void use(ServerboundUseItemPacket packet, CallbackInfo info) {
		legends$route(packet, info);
	}

	private void slot(ServerboundSetCarriedItemPacket packet, CallbackInfo info) {
		legends$route(packet, info);
	}

	private void swing(ServerboundSwingPacket packet, CallbackInfo info) {
		legends$route(packet, info);
	}

	private void action(ServerboundPlayerActionPacket packet, CallbackInfo info) {
		legends$route(packet, info);
	}

	private void command(ServerboundPlayerCommandPacket packet, CallbackInfo info) {
		legends$route(packet, info);
	}

	private void abilities(ServerboundPlayerAbilitiesPacket packet, CallbackInfo info) {
		legends$route(packet, info);
	}

	private void inventory(CallbackInfo info) {
		// There is no thread test here, so the hook cancels on whichever thread calls it while the
		// player is locked; the ice prison alone does not block it.
		if (Possession.locked(this.f_9743_))
			info.cancel();
	}

}
