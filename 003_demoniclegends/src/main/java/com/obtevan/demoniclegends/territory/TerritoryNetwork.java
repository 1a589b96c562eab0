/*
 * Sets up one network channel that carries three messages: player actions sent to the server, and
 * territory snapshots and visual data sent to clients. setup registers them during common setup.
 * send wraps a tag and an open flag into a snapshot for one player. The handlers on the server
 * side pass actions to TerritoryService. Those on the client side hand tags to TerritoryScreen or
 * MarsFruitVisuals.
 */
package com.obtevan.demoniclegends.territory;

import com.obtevan.demoniclegends.elders.client.MarsFruitVisuals;
import com.obtevan.demoniclegends.territory.client.TerritoryScreen;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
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
public final class TerritoryNetwork {
    private static final String VERSION = "3";
    /**
     * Both acceptors compare the peer's version with VERSION, so a peer on a different protocol
     * string is refused.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("demoniclegends", "territory"), () -> VERSION, VERSION::equals, VERSION::equals);

    @SubscribeEvent public static void setup(FMLCommonSetupEvent event) {
        // Discriminators 0, 1 and 2 must match on both sides. consumerMainThread runs each handler
        // on the main thread rather than the network thread.
        CHANNEL.messageBuilder(Action.class, 0, NetworkDirection.PLAY_TO_SERVER).encoder(Action::encode).decoder(Action::decode).consumerMainThread(Action::handle).add();
        CHANNEL.messageBuilder(Snapshot.class, 1, NetworkDirection.PLAY_TO_CLIENT).encoder(Snapshot::encode).decoder(Snapshot::decode).consumerMainThread(Snapshot::handle).add();
        CHANNEL.messageBuilder(MarsVisual.class, 2, NetworkDirection.PLAY_TO_CLIENT).encoder(MarsVisual::encode).decoder(MarsVisual::decode).consumerMainThread(MarsVisual::handle).add();
    }
    /**
     * The open flag travels with the data to TerritoryScreen.accept on the client.
     */
    public static void send(ServerPlayer player, CompoundTag data, boolean open) { CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Snapshot(data, open)); }

    public record Action(String operation, String value) {
        static void encode(Action message, FriendlyByteBuf buffer) { buffer.m_130070_(message.operation); buffer.m_130070_(message.value); }
        /**
         * Operation names are read up to 16 characters and values up to 80; longer strings make
         * decoding fail.
         */
        static Action decode(FriendlyByteBuf buffer) { return new Action(buffer.m_130136_(16), buffer.m_130136_(80)); }
        /**
         * The sender comes straight from the context; how the operation is checked and applied
         * lies in TerritoryService.action.
         */
        static void handle(Action message, Supplier<NetworkEvent.Context> context) { TerritoryService.action(context.get().getSender(), message.operation, message.value); context.get().setPacketHandled(true); }
    }
    public record Snapshot(CompoundTag data, boolean open) {
        static void encode(Snapshot message, FriendlyByteBuf buffer) { buffer.m_130079_(message.data); buffer.writeBoolean(message.open); }
        /**
         * A null tag becomes an empty one, so the screen never receives null.
         */
        static Snapshot decode(FriendlyByteBuf buffer) { CompoundTag tag = buffer.m_130260_(); return new Snapshot(tag == null ? new CompoundTag() : tag, buffer.readBoolean()); }
        static void handle(Snapshot message, Supplier<NetworkEvent.Context> context) {
            // The nested supplier runs only on the client side, so a dedicated server never
            // touches the screen class.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> TerritoryScreen.accept(message.data, message.open));
            context.get().setPacketHandled(true);
        }
    }
    public record MarsVisual(CompoundTag data) {
        static void encode(MarsVisual message, FriendlyByteBuf buffer) { buffer.m_130079_(message.data); }
        /**
         * As with Snapshot, a null tag is replaced by an empty one.
         */
        static MarsVisual decode(FriendlyByteBuf buffer) { CompoundTag tag = buffer.m_130260_(); return new MarsVisual(tag == null ? new CompoundTag() : tag); }
        static void handle(MarsVisual message, Supplier<NetworkEvent.Context> context) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> MarsFruitVisuals.accept(message.data));
            context.get().setPacketHandled(true);
        }
    }

    private TerritoryNetwork() {}
}
