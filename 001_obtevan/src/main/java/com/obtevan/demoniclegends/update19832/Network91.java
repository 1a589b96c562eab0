/*
 * Registers the settings network channel with two messages. Menu goes from server to client with a
 * token, an open flag and JSON, and the client passes it to WorldScreen91.receive. Change goes
 * from client to server with a token, a setting id and a value, and the server passes it with its
 * sender to WorldSettings91.action. Both sides must report protocol "1" to connect. to sends one
 * Menu to a single player.
 */
package com.obtevan.demoniclegends.update19832;

import com.obtevan.demoniclegends.update19832.client.WorldScreen91;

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
public final class Network91 {
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        new ResourceLocation("demoniclegends", "settings19832"), () -> "1", "1"::equals, "1"::equals);

    public record Menu(UUID token, boolean open, String json) {}
    public record Change(UUID token, String id, String value) {}

    @SubscribeEvent public static void setup(FMLCommonSetupEvent event) {
        // enqueueWork defers registration to the main thread after common setup.
        event.enqueueWork(() -> {
            // Message indices 0 and 1 must stay the same on both sides, because they identify
            // packets on the wire.
            CHANNEL.messageBuilder(Menu.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((message, buffer) -> {
                    // Fields are written in the same order the decoder reads them, so the two must
                    // change together.
                    buffer.m_130077_(message.token()); buffer.writeBoolean(message.open());
                    // The JSON limit of 1048576 characters must match the decoder's limit, or long
                    // menus fail to read.
                    buffer.m_130072_(message.json(), 1048576);
                })
                .decoder(buffer -> new Menu(buffer.m_130259_(), buffer.readBoolean(), buffer.m_130136_(1048576)))
                .consumerMainThread((message, supply) -> {
                    // DistExecutor runs this only on the physical client, so the screen class is
                    // never loaded on a dedicated server.
                    DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> WorldScreen91.receive(message));
                    supply.get().setPacketHandled(true);
                }).add();
            CHANNEL.messageBuilder(Change.class, 1, NetworkDirection.PLAY_TO_SERVER)
                .encoder((message, buffer) -> {
                    // The id is limited to 256 characters and the value to 32, and these match the
                    // decoder below.
                    buffer.m_130077_(message.token()); buffer.m_130072_(message.id(), 256); buffer.m_130072_(message.value(), 32);
                })
                .decoder(buffer -> new Change(buffer.m_130259_(), buffer.m_130136_(256), buffer.m_130136_(32)))
                .consumerMainThread((message, supply) -> {
                    // The sender is checked because the context may give none; such packets are
                    // still marked handled.
                    ServerPlayer player = supply.get().getSender(); if (player != null) WorldSettings91.action(player, message);
                    supply.get().setPacketHandled(true);
                }).add();
        });
    }
    public static void to(ServerPlayer player, Menu message) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
    }
    private Network91() {}
}
