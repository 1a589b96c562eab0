/*
 * Sets up the mod's network channel and its message records, and gives the server helpers to push
 * race state, menus and inscription editor data to one player or to those nearby. Client-bound
 * messages are handed to RaceClient, while server-bound Choose and Save go to RaceSessions.choose
 * and RoadPoneglyphs.save. Registration runs during common setup, so sends rely on it having
 * finished first.
 */
package com.obtevan.demoniclegends.races1960;

import com.obtevan.demoniclegends.races1960.client.RaceClient;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class RaceNetwork {
	/**
	 * Both sides report version "2" and accept only "2", so a peer with another version is not
	 * accepted on this channel.
	 */
	public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
		new ResourceLocation("demoniclegends", "races1960"), () -> "2", version -> "2".equals(version), version -> "2".equals(version));
	/**
	 * The nonce must match the one RaceSessions handed out in Menu for the pick to count.
	 */
	public record Choose(String id, UUID nonce) {}
	public record Menu(UUID nonce, boolean change) {}
	public record Cast(int id, boolean held) {}
	public record Open() {}
	/**
	 * race is an empty string when the player has no race chosen; see sync and broadcast.
	 */
	public record State(UUID player, int entity, String race, int variant) {}
	public record Editor(BlockPos pos, UUID token, long revision, String text) {}
	public record Save(BlockPos pos, UUID token, long revision, String text) {}
	public record Saved(boolean ok, String message) {}
	public record Cooldown(int id, int ticks) {}
	/**
	 * enqueueWork runs the registration on the main thread after parallel setup; each decoder
	 * reads fields in the order its encoder writes them, and the indices 0, 1, 3, 4, 5 and 6 tell
	 * the messages apart.
	 */
	@SubscribeEvent public static void setup(FMLCommonSetupEvent event) { event.enqueueWork(() -> {
		// A message with no sender is dropped but still marked handled; the race id read is capped
		// at 32 characters.
		CHANNEL.messageBuilder(Choose.class, 0, NetworkDirection.PLAY_TO_SERVER).encoder((m, b) -> { b.m_130070_(m.id()); b.m_130077_(m.nonce()); }).decoder(b -> new Choose(b.m_130136_(32), b.m_130259_())).consumerMainThread((m, c) -> { ServerPlayer p = c.get().getSender(); if (p != null) RaceSessions.choose(p, m.id(), m.nonce()); c.get().setPacketHandled(true); }).add();
		// DistExecutor keeps the RaceClient call on the client side, so a dedicated server does
		// not run it.
		CHANNEL.messageBuilder(Menu.class, 1, NetworkDirection.PLAY_TO_CLIENT).encoder((m, b) -> { b.m_130077_(m.nonce()); b.writeBoolean(m.change()); }).decoder(b -> new Menu(b.m_130259_(), b.readBoolean())).consumerMainThread((m, c) -> { DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> RaceClient.menu(m)); c.get().setPacketHandled(true); }).add();
		CHANNEL.messageBuilder(State.class, 3, NetworkDirection.PLAY_TO_CLIENT).encoder((m, b) -> { b.m_130077_(m.player()); b.writeInt(m.entity()); b.m_130070_(m.race()); b.writeInt(m.variant()); }).decoder(b -> new State(b.m_130259_(), b.readInt(), b.m_130136_(32), b.readInt())).consumerMainThread((m, c) -> { DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> RaceClient.state(m)); c.get().setPacketHandled(true); }).add();
		// Inscription text is capped at 8192 characters on read, as in Save below.
		CHANNEL.messageBuilder(Editor.class, 4, NetworkDirection.PLAY_TO_CLIENT).encoder((m, b) -> { b.m_130064_(m.pos()); b.m_130077_(m.token()); b.writeLong(m.revision()); b.m_130070_(m.text()); }).decoder(b -> new Editor(b.m_130135_(), b.m_130259_(), b.readLong(), b.m_130136_(8192))).consumerMainThread((m, c) -> { DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> RaceClient.editor(m)); c.get().setPacketHandled(true); }).add();
		CHANNEL.messageBuilder(Save.class, 5, NetworkDirection.PLAY_TO_SERVER).encoder((m, b) -> { b.m_130064_(m.pos()); b.m_130077_(m.token()); b.writeLong(m.revision()); b.m_130070_(m.text()); }).decoder(b -> new Save(b.m_130135_(), b.m_130259_(), b.readLong(), b.m_130136_(8192))).consumerMainThread((m, c) -> { ServerPlayer p = c.get().getSender(); if (p != null) RoadPoneglyphs.save(p, m.pos(), m.token(), m.revision(), m.text()); c.get().setPacketHandled(true); }).add();
		CHANNEL.messageBuilder(Saved.class, 6, NetworkDirection.PLAY_TO_CLIENT).encoder((m, b) -> { b.writeBoolean(m.ok()); b.m_130070_(m.message()); }).decoder(b -> new Saved(b.readBoolean(), b.m_130136_(512))).consumerMainThread((m, c) -> { DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> RaceClient.saved(m)); c.get().setPacketHandled(true); }).add();
	});}
	public static void sync(ServerPlayer player, ServerPlayer target, boolean reveal) {
		// Sends player's race and variant to target only; when reveal is set and the player syncs
		// to itself, it also tries the first-pick menu, which RaceSessions.open skips once a race
		// exists.
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> target), new State(player.m_20148_(), player.m_19879_(), RaceState.chosen(player).map(r -> r.id).orElse(""), RaceState.variant(player))); if (reveal && player == target) RaceSessions.open(player, false);
	}
	public static void broadcast(ServerPlayer player) {
		// Reaches every client tracking the player plus the player itself.
		CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), new State(player.m_20148_(), player.m_19879_(), RaceState.chosen(player).map(r -> r.id).orElse(""), RaceState.variant(player)));
	}
	public static void menu(ServerPlayer player, UUID nonce, boolean change) { CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Menu(nonce, change)); }
	public static void editor(ServerPlayer player, BlockPos pos, UUID token, long revision, String text) { CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Editor(pos, token, revision, text)); }
	public static void saved(ServerPlayer player, boolean ok, String message) { CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Saved(ok, message)); }
}
