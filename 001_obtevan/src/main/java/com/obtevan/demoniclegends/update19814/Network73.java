/*
 * Sets up a network channel that carries five message types, each registered under a fixed id from
 * 0 to 4. The server sends Prompt and Rows to a client, where they are handed to Screens73 on the
 * client side only. The client sends Choose, Refresh and Hold, which are routed to
 * Factions73.choose, FruitDirectory73.send and Thor73.input for the sending player. The messages
 * are registered inside the mod's common-setup work, which also forces SpawnPolicy73's game rules
 * to register. prompt is the server-side shortcut for sending a Prompt to one player.
 */
package com.obtevan.demoniclegends.update19814;

import com.obtevan.demoniclegends.update19814.client.Screens73;

import java.util.UUID;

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
public final class Network73 {
    /**
     * Both the client and the server check accept only the exact string "1". A peer that reports
     * any other version, or no version, fails the check.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        new ResourceLocation("demoniclegends", "update19814"), () -> "1",
        value -> "1".equals(value), value -> "1".equals(value));
    public record Prompt(UUID nonce) {}
    public record Choose(String faction, UUID nonce) {}
    public record Rows(String json, boolean open) {}
    public record Refresh() {}
    /** Whether the player is still holding the Thor Bullet input. */
    public record Hold(boolean held) {}

    @SubscribeEvent
    public static void setup(FMLCommonSetupEvent event) {
        // initialize has an empty body. Calling it forces SpawnPolicy73 to load, so its static
        // game-rule keys are registered during setup.
        SpawnPolicy73.initialize();
        event.enqueueWork(() -> {
            // The numeric ids 0–4 are part of the wire format, so both sides must register the
            // same id for each type. Every handler marks its packet as handled after dispatching
            // it.
            CHANNEL.messageBuilder(Prompt.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((message, buffer) -> buffer.m_130077_(message.nonce()))
                .decoder(buffer -> new Prompt(buffer.m_130259_()))
                .consumerMainThread((message, context) -> {
                    // The nested supplier runs only on the client dist, so the screen code is
                    // never reached on a dedicated server.
                    DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                        () -> () -> Screens73.prompt(message));
                    context.get().setPacketHandled(true);
                }).add();
            CHANNEL.messageBuilder(Choose.class, 1, NetworkDirection.PLAY_TO_SERVER)
                .encoder((message, buffer) -> {
                    // The decoder must read the fields in the order they are written: the faction
                    // string first, then the nonce. When decoding, the faction string is limited
                    // to 32 characters.
                    buffer.m_130070_(message.faction()); buffer.m_130077_(message.nonce());
                })
                .decoder(buffer -> new Choose(buffer.m_130136_(32), buffer.m_130259_()))
                .consumerMainThread((message, context) -> {
                    ServerPlayer player = context.get().getSender();
                    // A message with no sending player is dropped without calling Factions73.
                    if (player != null) Factions73.choose(player, message.faction(), message.nonce());
                    context.get().setPacketHandled(true);
                }).add();
            CHANNEL.messageBuilder(Rows.class, 2, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((message, buffer) -> {
                    // The same 256 × 1024 character limit is used when writing and when reading
                    // the JSON, so any text the encoder accepts will also decode.
                    buffer.m_130072_(message.json(), 256 * 1024); buffer.writeBoolean(message.open());
                })
                .decoder(buffer -> new Rows(buffer.m_130136_(256 * 1024), buffer.readBoolean()))
                .consumerMainThread((message, context) -> {
                    DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                        () -> () -> Screens73.rows(message));
                    context.get().setPacketHandled(true);
                }).add();
            // Refresh has no payload; receiving it alone makes the server answer the sender
            // through FruitDirectory73.send with false.
            CHANNEL.messageBuilder(Refresh.class, 3, NetworkDirection.PLAY_TO_SERVER)
                .encoder((message, buffer) -> {}).decoder(buffer -> new Refresh())
                .consumerMainThread((message, context) -> {
                    ServerPlayer player = context.get().getSender();
                    if (player != null) FruitDirectory73.send(player, false);
                    context.get().setPacketHandled(true);
                }).add();
            CHANNEL.messageBuilder(Hold.class, 4, NetworkDirection.PLAY_TO_SERVER)
                .encoder((message, buffer) -> buffer.writeBoolean(message.held()))
                .decoder(buffer -> new Hold(buffer.readBoolean()))
                .consumerMainThread((message, context) -> {
                    ServerPlayer player = context.get().getSender();
                    // The held flag is passed through unchanged. Thor73.input decides whether to
                    // keep charging or to release.
                    if (player != null) Thor73.input(player, message.held());
                    context.get().setPacketHandled(true);
                }).add();
        });
    }

    /**
     * Only the given player receives the nonce.
     */
    public static void prompt(ServerPlayer player, UUID nonce) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Prompt(nonce));
    }
}
