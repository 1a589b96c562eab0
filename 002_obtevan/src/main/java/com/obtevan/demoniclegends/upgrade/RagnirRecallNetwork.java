/*
 * Registers a channel carrying one empty Recall message from client to server. On receipt,
 * PlayerRagnir.recallEmpty runs for the player who sent it.
 */
package com.obtevan.demoniclegends.upgrade;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class RagnirRecallNetwork {
    /**
     * Both the client and server checks accept only the version string "1".
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        new ResourceLocation("demoniclegends", "ragnir_recall"), () -> "1",
        version -> "1".equals(version), version -> "1".equals(version));

    public record Recall() {}

    @SubscribeEvent
    public static void setup(FMLCommonSetupEvent event) {
        // Registration is queued through enqueueWork during common setup. The message has id 0 and
        // no payload, so the decoder just builds a new Recall.
        event.enqueueWork(() -> CHANNEL.messageBuilder(Recall.class, 0, NetworkDirection.PLAY_TO_SERVER)
            .encoder((message, buffer) -> {}).decoder(buffer -> new Recall())
            .consumerMainThread((message, context) -> {
                ServerPlayer player = context.get().getSender();
                // A message with no sending player is dropped.
                if (player != null) PlayerRagnir.recallEmpty(player);
            }).add());
    }

    private RagnirRecallNetwork() {}
}
