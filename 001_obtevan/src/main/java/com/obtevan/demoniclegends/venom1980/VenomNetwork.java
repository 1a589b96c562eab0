/*
 * Declares a two-message channel. State, id 0, goes from server to client and carries the entity's
 * network id, UUID and current venom form. Strike, id 1, has an empty payload and goes from client
 * to server. Messages are registered during common setup. On the client, State is passed to
 * VenomClient. On the server, Strike calls VenomJudgment1983.request for the sending player. sync
 * and to send State to the trackers of an entity or to a single player.
 */
package com.obtevan.demoniclegends.venom1980;

import com.obtevan.demoniclegends.venom1980.client.VenomClient;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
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
public final class VenomNetwork {
	public record State(int owner, UUID uuid, int form) {
	}

	public record Strike() {
	}

	/**
	 * Both sides must report protocol "2", otherwise the connection is rejected for this channel.
	 */
	public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
			new ResourceLocation("demoniclegends", "venom1980"), () -> "2", value -> "2".equals(value),
			value -> "2".equals(value));

	@SubscribeEvent
	public static void setup(FMLCommonSetupEvent event) {
		event.enqueueWork(() -> {
			CHANNEL.messageBuilder(State.class, 0, NetworkDirection.PLAY_TO_CLIENT)
					.encoder((state, buffer) -> {
						buffer.writeInt(state.owner);
						buffer.writeLong(state.uuid.getMostSignificantBits());
						buffer.writeLong(state.uuid.getLeastSignificantBits());
						buffer.writeInt(state.form);
					})
					.decoder(buffer -> new State(buffer.readInt(), new UUID(buffer.readLong(), buffer.readLong()),
							buffer.readInt()))
					.consumerMainThread((state, context) -> {
						// Goes through DistExecutor so that the client-only class is only loaded
						// on a client.
						DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> VenomClient.accept(state));
						context.get().setPacketHandled(true);
					}).add();
			CHANNEL.messageBuilder(Strike.class, 1, NetworkDirection.PLAY_TO_SERVER)
					.encoder((message, buffer) -> {
					}).decoder(buffer -> new Strike()).consumerMainThread((message, context) -> {
						// The sender is null unless the packet came from a player connection, and
						// such packets are dropped.
						ServerPlayer player = context.get().getSender();
						if (player != null)
							VenomJudgment1983.request(player);
						context.get().setPacketHandled(true);
					}).add();
		});
	}

	public static void sync(LivingEntity entity) {
		// Reaches every player tracking the entity and, if the entity is a player, that player as
		// well.
		CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity),
				new State(entity.m_19879_(), entity.m_20148_(), VenomController.form(entity)));
	}

	public static void to(ServerPlayer player, LivingEntity entity) {
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
				new State(entity.m_19879_(), entity.m_20148_(), VenomController.form(entity)));
	}
}
