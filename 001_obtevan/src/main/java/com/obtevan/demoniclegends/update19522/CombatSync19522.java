/*
 * Forge SimpleChannel, protocol "2", carrying two messages. Sync goes from server to clients with
 * an id, UUID, three timing longs, a hand, a position and a yaw. Swing is empty and goes from
 * client to server, where it is passed to ShanksSusano19522.playerSwing for the sending player.
 * Both are registered during common setup. Received Sync packets go to CLIENT on the main thread,
 * and encode and decode must keep the same field order.
 */
package com.obtevan.demoniclegends.update19522;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** 
 * Network channel that sends combat action state to clients and
 * swing input from clients to the server.
 */
@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class CombatSync19522 {
	/**
	 * hand travels as one byte, so only its low 8 bits survive and it decodes signed: 200 is
	 * written and read back as -56.
	 */
	public record Sync(int id, UUID uuid, long start, long until, long attack, int hand, float x, float y, float z, float yaw) {
		/**
		 * Nine-argument form for callers that need no yaw; yaw defaults to 0.
		 */
		public Sync(int id, UUID uuid, long start, long until, long attack, int hand, float x, float y, float z) {
			this(id, uuid, start, until, attack, hand, x, y, z, 0f);
		}
	}
	/**
	 * No fields: the encoder writes nothing and the decoder makes a fresh instance.
	 */
	public record Swing() {}

	/**
	 * Does nothing until reassigned; handle always calls whatever value is here when the work
	 * runs.
	 */
	public static Consumer<Sync> CLIENT = packet -> {};
	/**
	 * The version supplier and both accept predicates use "2", so a peer reporting any other
	 * version string is refused.
	 */
	private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("demoniclegends", "combat19522"), () -> "2", "2"::equals, "2"::equals);

	@SubscribeEvent
	public static void setup(FMLCommonSetupEvent event) {
		event.enqueueWork(() -> {
			// Discriminators 0 and 1 and the directions must match on both ends; each message is
			// accepted in one direction only.
			CHANNEL.registerMessage(0, Sync.class, CombatSync19522::encode, CombatSync19522::decode, CombatSync19522::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
			CHANNEL.registerMessage(1, Swing.class, (packet, buffer) -> {}, buffer -> new Swing(), CombatSync19522::swing, Optional.of(NetworkDirection.PLAY_TO_SERVER));
		});
	}

	/**
	 * Write order here is the contract decode reads back: int, UUID, three longs, byte, four
	 * floats.
	 */
	public static void encode(Sync packet, FriendlyByteBuf buffer) {
		buffer.writeInt(packet.id);
		buffer.m_130077_(packet.uuid);
		buffer.writeLong(packet.start);
		buffer.writeLong(packet.until);
		buffer.writeLong(packet.attack);
		buffer.writeByte(packet.hand);
		buffer.writeFloat(packet.x);
		buffer.writeFloat(packet.y);
		buffer.writeFloat(packet.z);
		buffer.writeFloat(packet.yaw);
	}

	public static Sync decode(FriendlyByteBuf buffer) {
		// Java evaluates arguments left to right, so the reads happen in the same order as the
		// writes in encode.
		return new Sync(buffer.readInt(), buffer.m_130259_(), buffer.readLong(), buffer.readLong(), buffer.readLong(), buffer.readByte(), buffer.readFloat(), buffer.readFloat(), buffer.readFloat(), buffer.readFloat());
	}

	private static void handle(Sync packet, Supplier<NetworkEvent.Context> context) {
		NetworkEvent.Context ctx = context.get();
		// The consumer runs on the main thread, not the network thread.
		ctx.enqueueWork(() -> CLIENT.accept(packet));
		ctx.setPacketHandled(true);
	}

	private static void swing(Swing packet, Supplier<NetworkEvent.Context> context) {
		NetworkEvent.Context ctx = context.get();
		ctx.enqueueWork(() -> {
			// getSender is null when no player sent the packet; such packets are ignored.
			ServerPlayer player = ctx.getSender();
			if (player != null) ShanksSusano19522.playerSwing(player);
		});
		ctx.setPacketHandled(true);
	}

	public static void swing() { CHANNEL.sendToServer(new Swing()); }
	/**
	 * Reaches every player tracking the entity and, if the entity is a player, that player too.
	 */
	public static void send(LivingEntity entity, Sync packet) { CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity), packet); }
	/**
	 * The cast picks the LivingEntity overload; without it this call would resolve to itself and
	 * recurse forever.
	 */
	public static void send(Mob entity, Sync packet) { send((LivingEntity)entity, packet); }
	/**
	 * Only this player receives the packet; passing a ServerPlayer selects this overload, not the
	 * tracking one.
	 */
	public static void send(ServerPlayer player, Sync packet) { CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet); }

	private CombatSync19522() {}
}
