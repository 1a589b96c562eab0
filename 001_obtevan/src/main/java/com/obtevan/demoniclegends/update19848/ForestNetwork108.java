/*
 * Defines a client-to-server channel carrying one Punch message: the client sends whether the
 * punch is heavy, and the server handler passes it to Forest108.punch on the main thread.
 */
package com.obtevan.demoniclegends.update19848;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ForestNetwork108 {

    /**
     * Client and server must both report version "1" for this channel to be accepted.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("demoniclegends", "forest19848"), () -> "1", "1"::equals, "1"::equals);

    public record Punch(boolean heavy) {

    }

    @SubscribeEvent
    public static void setup(FMLCommonSetupEvent event) {
        // Registration is queued through enqueueWork. Message id 0 and a single boolean make up
        // the wire format.
        event.enqueueWork(() -> CHANNEL.messageBuilder(Punch.class, 0, NetworkDirection.PLAY_TO_SERVER).encoder((m, b) -> b.writeBoolean(m.heavy())).decoder(b -> new Punch(b.readBoolean())).consumerMainThread((m, c) -> {
            NetworkEvent.Context x = c.get();
            ServerPlayer p = x.getSender();
            // Packets from senders not in form are dropped but still marked handled.
            if (p != null && Forest108.active(p)) {
                Forest108.punch(p, m.heavy(), null);
            }
            x.setPacketHandled(true);
        }).add());
    }

    private ForestNetwork108() {
    }
}
