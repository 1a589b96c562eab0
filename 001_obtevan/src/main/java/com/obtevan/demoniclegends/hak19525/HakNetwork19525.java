/*
 * Sets up a network channel that carries one client-to-server message: a fighting-style choice
 * sent as a number. The handler runs on the server main thread. It applies the choice only while
 * the sender has the technique-selection menu open, and passes it to HakStyles19525.choose.
 */
package com.obtevan.demoniclegends.hak19525;

import java.util.function.Supplier;

import net.mcreator.minepiece.world.inventory.SelectTechniqueMenu;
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
public final class HakNetwork19525 {
    private static final String CHANNEL_VERSION = "1";
    /**
     * Both sides must report version "1", or the channel is refused during connection.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("demoniclegends", "hak_styles19525"),
            () -> CHANNEL_VERSION,
            version -> CHANNEL_VERSION.equals(version),
            version -> CHANNEL_VERSION.equals(version));

    @SubscribeEvent
    public static void setup(FMLCommonSetupEvent event) {
        // Message id 0 carries the style as a short and decodes it unsigned, so values from 0 to
        // 65535 come back as sent. Registration is queued work from common setup.
        event.enqueueWork(() -> CHANNEL.messageBuilder(Choose.class, 0, NetworkDirection.PLAY_TO_SERVER)
                .encoder((message, buffer) -> buffer.writeShort(message.style()))
                .decoder(buffer -> new Choose(buffer.readUnsignedShort()))
                .consumerMainThread(HakNetwork19525::handle)
                .add());
    }

    /**
     * The sender is null when the packet did not come from a server-side player, and then nothing
     * is chosen.
     */
    private static void handle(Choose message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        ServerPlayer player = context.getSender();
        // Requiring the selection menu to be open limits choices to the moment the player is using
        // that screen.
        if (player != null && player.f_36096_ instanceof SelectTechniqueMenu) {
            HakStyles19525.choose(player, message.style());
        }
        // Marked handled whether or not the choice was applied.
        context.setPacketHandled(true);
    }

    /**
     * The style number is passed to HakStyles19525.choose as sent.
     */
    public record Choose(int style) {}
}
