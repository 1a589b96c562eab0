/*
 * Sets up the Forge channel for Haki: Input carries one action byte from client to server, and
 * State carries a snapshot back to one player. Both messages are registered during common setup,
 * and both sides must report protocol version "1". The server handler forwards the action to
 * Haki82.action on the main thread. The client handler passes the state to HakiClient82 only on
 * the client side.
 */
package com.obtevan.demoniclegends.update19823;

import com.obtevan.demoniclegends.update19823.client.HakiClient82;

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
public final class HakiNetwork82 {
    /**
     * The action is sent as one byte and read back unsigned (0 to 255), and Haki82.action ignores
     * any value above 5.
     */
    public record Input(int action) {}
    public record State(int flags, int armament, int king, int observation, double bounty,
            boolean extended, boolean open, String message) {
        /**
         * Tests bit kind-1: with flags 9, kind 4 checks 1<<3 = 8, and 9 & 8 is nonzero, so
         * infusion is active.
         */
        public boolean active(int kind) { return (flags & (1 << (kind - 1))) != 0; }
    }

    /**
     * Both sides accept only version "1", so a peer with a different version is refused.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("demoniclegends", "haki19823"), () -> "1", value -> "1".equals(value),
            value -> "1".equals(value));

    @SubscribeEvent
    public static void setup(FMLCommonSetupEvent event) {
        event.enqueueWork(() -> {
            CHANNEL.messageBuilder(Input.class, 0, NetworkDirection.PLAY_TO_SERVER)
                    .encoder((value, output) -> output.writeByte(value.action()))
                    .decoder(input -> new Input(input.readUnsignedByte()))
                    .consumerMainThread((value, context) -> {
                        ServerPlayer sender = context.get().getSender();
                        // A packet without a sending player, as on the client side, is marked
                        // handled but does nothing.
                        if (sender != null) Haki82.action(sender, value.action());
                        context.get().setPacketHandled(true);
                    }).add();
            CHANNEL.messageBuilder(State.class, 1, NetworkDirection.PLAY_TO_CLIENT)
                    .encoder((value, output) -> {
                        // Flags and levels are written as single bytes: levels 0 to 10 and flags
                        // up to 15 fit. The bounty goes as a full double.
                        output.writeByte(value.flags());
                        output.writeByte(value.armament());
                        output.writeByte(value.king());
                        output.writeByte(value.observation());
                        output.writeDouble(value.bounty());
                        output.writeBoolean(value.extended());
                        output.writeBoolean(value.open());
                        // The message is written as a string, and the decoder reads at most 160
                        // characters.
                        output.m_130070_(value.message());
                    })
                    .decoder(input -> new State(input.readUnsignedByte(), input.readUnsignedByte(),
                            input.readUnsignedByte(), input.readUnsignedByte(), input.readDouble(),
                            input.readBoolean(), input.readBoolean(), input.m_130136_(160)))
                    .consumerMainThread((value, context) -> {
                        // DistExecutor keeps the client class from loading when this handler runs
                        // on a dedicated server.
                        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                                () -> () -> HakiClient82.state(value));
                        context.get().setPacketHandled(true);
                    }).add();
        });
    }

    public static void send(ServerPlayer player, State value) {
        // Sends the snapshot only to the given player.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), value);
    }

    private HakiNetwork82() {}
}
