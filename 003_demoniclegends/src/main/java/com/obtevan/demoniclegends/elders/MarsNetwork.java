/*
 * Registers a server-to-client channel that carries MarsController's cast snapshots as a compound
 * tag. On the client each tag is passed to MarsFruitVisuals on the main thread.
 */
package com.obtevan.demoniclegends.elders;

import com.obtevan.demoniclegends.elders.client.MarsFruitVisuals;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class MarsNetwork {
    /**
     * Both sides accept only version "1", so a peer with a different version string is refused.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("demoniclegends", "mars_visuals"), () -> "1",
            value -> "1".equals(value), value -> "1".equals(value));

    @SubscribeEvent
    public static void setup(FMLCommonSetupEvent event) {
        // Registered during common setup with id 0. consumerMainThread makes handle run on the
        // main thread instead of the network thread.
        CHANNEL.messageBuilder(MarsVisual.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(MarsVisual::encode).decoder(MarsVisual::decode)
                .consumerMainThread(MarsVisual::handle).add();
    }

    public record MarsVisual(CompoundTag data) {
        static void encode(MarsVisual packet, FriendlyByteBuf buffer) {
            buffer.m_130079_(packet.data);
        }

        static MarsVisual decode(FriendlyByteBuf buffer) {
            CompoundTag data = buffer.m_130260_();
            // A null tag is replaced with an empty one, so accept always gets a non-null tag.
            return new MarsVisual(data == null ? new CompoundTag() : data);
        }

        static void handle(MarsVisual packet, Supplier<NetworkEvent.Context> context) {
            // DistExecutor limits the visuals call to the client dist. The packet is marked
            // handled either way.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> MarsFruitVisuals.accept(packet.data));
            context.get().setPacketHandled(true);
        }
    }

    private MarsNetwork() {}
}
