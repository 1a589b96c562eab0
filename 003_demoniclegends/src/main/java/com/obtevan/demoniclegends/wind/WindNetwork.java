/*
 * Registers one channel with three messages: a server-to-client snapshot and two client-to-server
 * requests. sync sends WindController.snapshot to the entity and everyone tracking it, and the
 * client passes it to WindClient.apply; Input and Melee run on the server thread and, for a sender
 * passing WindController.fruit, call WindController.input or swordSwing. register must run before
 * any message is sent.
 */
package com.obtevan.demoniclegends.wind;

import com.obtevan.demoniclegends.wind.client.WindClient;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class WindNetwork {
    /**
     * Both sides must report version "1" or the connection is refused.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("demoniclegends", "wind183"), () -> "1",
            "1"::equals, "1"::equals);
    /**
     * Makes repeat register calls return early so ids 0 to 2 are registered once.
     */
    private static boolean registered;

    public static void register() {
        if (registered) return;
        registered = true;
        CHANNEL.registerMessage(0, Sync.class, Sync::write, Sync::read, Sync::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(1, Input.class, Input::write, Input::read, Input::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // Melee carries no data, so the encoder writes nothing and the decoder ignores the buffer.
        CHANNEL.registerMessage(2, Melee.class, (message, buffer) -> {}, buffer -> new Melee(),
                Melee::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    public static void sync(LivingEntity entity) {
        // Client-side calls send nothing.
        if (!entity.m_9236_().f_46443_) CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity),
                new Sync(entity.m_19879_(), entity.m_20148_(), WindController.snapshot(entity)));
    }

    public record Sync(int id, UUID uuid, CompoundTag data) {
        static void write(Sync message, FriendlyByteBuf buffer) {
            // read must take the fields back in this same order: id, UUID, tag.
            buffer.m_130130_(message.id); buffer.m_130077_(message.uuid); buffer.m_130079_(message.data);
        }
        static Sync read(FriendlyByteBuf buffer) {
            return new Sync(buffer.m_130242_(), buffer.m_130259_(), buffer.m_130260_());
        }
        static void handle(Sync message, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            // apply is queued onto the main thread rather than run on the network thread that
            // decoded the packet.
            context.enqueueWork(() -> WindClient.apply(message));
            context.setPacketHandled(true);
        }
    }

    public record Input(boolean held) {
        static void write(Input message, FriendlyByteBuf buffer) { buffer.writeBoolean(message.held); }
        static Input read(FriendlyByteBuf buffer) { return new Input(buffer.readBoolean()); }
        static void handle(Input message, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            context.enqueueWork(() -> { ServerPlayer player = context.getSender();
                // A null sender or a player failing the fruit test makes the input a no-op.
                if (player != null && WindController.fruit(player))
                    WindController.input(player, message.held); });
            context.setPacketHandled(true);
        }
    }

    public record Melee() {
        static void handle(Melee message, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            context.enqueueWork(() -> { ServerPlayer player = context.getSender();
                if (player != null && WindController.fruit(player)) WindController.swordSwing(player); });
            context.setPacketHandled(true);
        }
    }
    private WindNetwork() {}
}
