/*
 * Builds one MinePiece animation message for a player and sends it twice, to that player and to
 * every client tracking them, so the player and onlookers both see the pose.
 */
package com.obtevan.demoniclegends.update19546;

import net.mcreator.minepiece.MinepieceMod;
import net.mcreator.minepiece.procedures.SetupAnimationsProcedure;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

/** Sends MinePiece player animations to the player and to everyone tracking them. */
public final class NativePlayerPose19546 {
	private NativePlayerPose19546() {
	}

	public static void play(ServerPlayer player, String animation) {
		SetupAnimationsProcedure.MinepieceModAnimationMessage message = new SetupAnimationsProcedure.MinepieceModAnimationMessage(
				animation, player.m_19879_(), true);
		MinepieceMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), message);
		// Tracking-entity targets leave out the entity itself, hence the separate send above.
		MinepieceMod.PACKET_HANDLER.send(PacketDistributor.TRACKING_ENTITY.with(() -> player), message);
	}

	/** Plays the full-power sword pose. */
	public static void strong(ServerPlayer player) {
		play(player, "sword_to_right");
	}
}
