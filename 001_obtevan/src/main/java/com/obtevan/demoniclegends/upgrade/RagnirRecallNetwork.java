/*
 * Registers a client-to-server channel whose single message, Recall, carries no data. On arrival
 * the server runs PlayerRagnir.recallEmpty for the sender. The version check accepts only "1" on
 * either side.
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
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("demoniclegends", "ragnir_recall"), () -> "1", version -> "1".equals(version),
            version -> "1".equals(version));

    public record Recall() {}

    @SubscribeEvent
    public static void setup(FMLCommonSetupEvent event) {
        // Registration is queued as setup work. The message uses id 0; the encoder writes nothing
        // and the decoder builds a fresh Recall.
        event.enqueueWork(() -> CHANNEL.messageBuilder(Recall.class, 0,
                        NetworkDirection.PLAY_TO_SERVER)
                .encoder((message, buffer) -> {})
                .decoder(buffer -> new Recall())
                .consumerMainThread((message, context) -> {
                    ServerPlayer player = context.get().getSender();
                    // A message with no sending player is ignored.
                    if (player != null)
                        PlayerRagnir.recallEmpty(player);
                })
                .add());
    }

    private RagnirRecallNetwork() {}
}
