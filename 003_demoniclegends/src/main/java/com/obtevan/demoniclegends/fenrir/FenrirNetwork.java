/*
 * Sets up the Fenrir packet channel. The server pushes Sync snapshots of an entity's Fenrir tags
 * and move ready keys to clients, and clients send Melee and ChargeInput requests that the server
 * checks and passes to FenrirController. Messages must be registered before they are sent, and
 * each handler queues its work on the receiving side's main thread.
 */
package com.obtevan.demoniclegends.fenrir;

import com.obtevan.demoniclegends.fenrir.client.FenrirClient;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class FenrirNetwork {
    /**
     * Both sides must report protocol version 4 exactly, or the connection is refused.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("demoniclegends", "fenrir173"),
            () -> "4",
            version -> "4".equals(version),
            version -> "4".equals(version)
    );

    public static void register() {
        // Discriminators are given explicitly, so listing order does not matter, but each id must
        // match on client and server.
        CHANNEL.registerMessage(0, Sync.class, Sync::encode, Sync::decode, Sync::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(2, ChargeInput.class, ChargeInput::encode,
                ChargeInput::decode, ChargeInput::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(1, Melee.class, Melee::encode, Melee::decode, Melee::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    public static Sync snapshot(LivingEntity entity) {
        var source = entity.getPersistentData();
        var data = new CompoundTag();
        for (String key : FenrirController.SYNC_KEYS) {
            // Only keys present on the entity are copied, so the client gets no entry for absent
            // ones. Each tag is copied, so later server changes do not alter the packet.
            if (source.m_128441_(key)) {
                data.m_128365_(key, source.m_128423_(key).m_6426_());
            }
        }
        // Each move's ready key is read and written as a long.
        for (FenrirMove move : FenrirMove.values()) {
            if (source.m_128441_(move.key())) {
                data.m_128356_(move.key(), source.m_128454_(move.key()));
            }
        }
        // The snapshot names the entity by both its network id and its UUID.
        return new Sync(entity.m_19879_(), entity.m_20148_(), data);
    }

    public static void sync(LivingEntity entity) {
        // Goes to every player tracking the entity, and to the entity itself when it is a player.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity), snapshot(entity));
    }

    public static void to(ServerPlayer player, LivingEntity entity) {
        // Sends one entity's state to a single player only.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), snapshot(entity));
    }

    public record Sync(int id, UUID uuid, CompoundTag data) {
        static void encode(Sync message, FriendlyByteBuf buffer) {
            // Field order must match decode: varint id, UUID, then tag.
            buffer.m_130130_(message.id);
            buffer.m_130077_(message.uuid);
            buffer.m_130079_(message.data);
        }

        static Sync decode(FriendlyByteBuf buffer) {
            return new Sync(buffer.m_130242_(), buffer.m_130259_(), buffer.m_130260_());
        }

        static void handle(Sync message, Supplier<NetworkEvent.Context> context) {
            // The client call is wrapped so a dedicated server never loads the client class, and
            // it runs on the main thread.
            context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> FenrirClient.accept(message)));
            context.get().setPacketHandled(true);
        }
    }

    public record Melee() {
        static void encode(Melee message, FriendlyByteBuf buffer) {
        }

        static Melee decode(FriendlyByteBuf buffer) {
            return new Melee();
        }

        static void handle(Melee message, Supplier<NetworkEvent.Context> contextSupplier) {
            var context = contextSupplier.get();
            context.enqueueWork(() -> {
                var player = context.getSender();
                // Ignored unless the sender has the fruit and is in form 2.
                if (player != null && FenrirController.fruit(player)
                        && FenrirController.form(player) == 2) {
                    FenrirController.basic(player);
                }
            });
            context.setPacketHandled(true);
        }
    }

    public record ChargeInput(boolean held) {
        static void encode(ChargeInput message, FriendlyByteBuf buffer) {
            buffer.writeBoolean(message.held);
        }

        static ChargeInput decode(FriendlyByteBuf buffer) {
            return new ChargeInput(buffer.readBoolean());
        }

        static void handle(ChargeInput message, Supplier<NetworkEvent.Context> contextSupplier) {
            var context = contextSupplier.get();
            context.enqueueWork(() -> {
                // Forwards the held flag to the sender's charge input state.
                if (context.getSender() != null) {
                    FenrirController.holdInput(context.getSender(), message.held);
                }
            });
            context.setPacketHandled(true);
        }
    }

    private FenrirNetwork() {
    }
}
