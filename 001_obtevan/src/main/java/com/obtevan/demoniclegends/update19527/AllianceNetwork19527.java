/*
 * Registers a network channel with two messages: Action, sent from client to server, and State,
 * sent from server to client. The server handles an Action only while the sender has a
 * GUIPiratesSetting2Menu open. Mode 0 asks for a state refresh, and modes 1 to 4 are rate-limited
 * and passed to AllianceActions19528.act. state() collects the player's partner, the crews they
 * can ally with and any pending invites, then sends them to that one player. The client hands the
 * result to AllianceGui19527.state.
 */
package com.obtevan.demoniclegends.update19527;

import com.obtevan.demoniclegends.update19527.client.AllianceGui19527;
import com.obtevan.demoniclegends.update19528.AllianceActions19528;
import com.obtevan.demoniclegends.update19528.AllianceInvites19528;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.minepiece.world.inventory.GUIPiratesSetting2Menu;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class AllianceNetwork19527 {
	/**
	 * Client and server each accept only the exact version string "2", so a peer reporting any
	 * other version is refused.
	 */
	public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
		new ResourceLocation("demoniclegends", "alliances19527"), () -> "2",
		version -> "2".equals(version), version -> "2".equals(version));

	/**
	 * mode selects the operation (0 means refresh) and crew names the target crew.
	 */
	public record Action(int mode, String crew) {}

	/**
	 * An empty string in partner, incoming or outgoing means none.
	 */
	public record State(String partner, List<String> crews, String incoming, String outgoing) {}

	@SubscribeEvent
	public static void setup(FMLCommonSetupEvent event) {
		// The channel's message registration runs as queued work from the common setup event.
		event.enqueueWork(() -> {
			CHANNEL.messageBuilder(Action.class, 0, NetworkDirection.PLAY_TO_SERVER)
					.encoder((message, buffer) -> {
						// The mode is written as a single byte and read back as a signed byte, so
						// any value outside 0 to 4 falls through both branches and is ignored.
						buffer.writeByte(message.mode());
						buffer.m_130070_(message.crew());
					})
					.decoder(buffer -> new Action(buffer.readByte(), buffer.m_130136_(128)))
					.consumerMainThread((message, context) -> {
						ServerPlayer player = context.get().getSender();
						// Packets from players without this menu open are dropped, but they are
						// still marked handled below.
						if (player != null && player.f_36096_ instanceof GUIPiratesSetting2Menu) {
							if (message.mode() == 0)
								AllianceNetwork19527.state(player);
						else if (message.mode() >= 1 && message.mode() <= 4) {
							// Allow at most one alliance action every 5 ticks.
							long now = player.m_9236_().m_46467_();
							// The key holds the earliest game tick at which the next action may
							// run, and an absent key reads as 0. Example: an action at tick 1000
							// stores 1005, so a packet at 1003 is dropped and one at 1005 goes
							// through.
							if (now >= player.getPersistentData().m_128454_("AllianceReady19527")) {
								player.getPersistentData().m_128356_("AllianceReady19527", now + 5L);
								AllianceActions19528.act(player, message.crew(), message.mode());
							}
						}
					}
					context.get().setPacketHandled(true);
			}).add();
			CHANNEL.messageBuilder(State.class, 1, NetworkDirection.PLAY_TO_CLIENT)
					.encoder((message, buffer) -> {
						buffer.m_130070_(message.partner());
						// The count is written before the names so the decoder knows how many to
						// read.
						buffer.m_130130_(message.crews().size());
						for (String crew : message.crews())
							buffer.m_130070_(crew);
						buffer.m_130070_(message.incoming());
						buffer.m_130070_(message.outgoing());
					})
				.decoder(buffer -> {
					String partner = buffer.m_130136_(128);
					int size = buffer.m_130242_();
					// The cap of 100 matches the limit(100) applied in Alliances19527.options, so
					// a genuine list never exceeds it.
					if (size < 0 || size > 100)
						throw new IllegalArgumentException("Alliance list too long");
					List<String> crews = new ArrayList<>();
					for (int index = 0; index < size; index++)
						crews.add(buffer.m_130136_(128));
					return new State(partner, crews, buffer.m_130136_(128), buffer.m_130136_(128));
				}).consumerMainThread((message, context) -> {
					// unsafeRunWhenOn runs this only on the client distribution, so the GUI class
					// is not touched on a dedicated server.
					DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> AllianceGui19527.state(message));
					context.get().setPacketHandled(true);
				}).add();
		});
	}

	/**
	 * Prunes invites that have expired at the current game tick before reading the incoming one.
	 */
	private static String incoming(ServerPlayer player) {
		PlayerTeam crew = Alliances19527.crew(player);
		AllianceInvites19528 requests = AllianceInvites19528.get(player.f_8924_);
		requests.prune(player.m_9236_().m_46467_());
		return crew == null ? "" : requests.incoming(crew.m_5758_());
	}

	private static String outgoing(ServerPlayer player) {
		PlayerTeam crew = Alliances19527.crew(player);
		return crew == null ? "" : AllianceInvites19528.get(player.f_8924_).outgoing(crew.m_5758_());
	}

	/**
	 * Java evaluates the arguments left to right, so incoming prunes the invite data before
	 * outgoing reads it.
	 */
	public static void state(ServerPlayer player) {
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
				new State(Alliances19527.partner(player), Alliances19527.options(player),
						incoming(player), outgoing(player)));
	}
}
