// Stand-in for Minecraft Forge: net.minecraftforge.network.simple.SimpleChannel. Messages are delivered in-process: the message is
// encoded into a FriendlyByteBuf, decoded again and handed to its handler with a NetworkEvent.Context, once for the in-process
// client when its player is among the receivers (PLAY_TO_CLIENT) or once for the server with the local player as sender (sendToServer);
// what the client sends while it dispatches an input event reaches the server once that dispatch is over, as over a real connection.
package net.minecraftforge.network.simple;

import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import java.util.*;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

public class SimpleChannel {
    /** The player of the in-process client, sender of sendToServer: the first player on the server unless the launcher sets it. */
    private static Supplier<ServerPlayer> localPlayer = () -> {
        List<ServerPlayer> players = PacketDistributor.ALL.noArg().players();
        return players.isEmpty() ? null : players.get(0);
    };

    private record Message<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> consumer, Optional<NetworkDirection> direction) {}

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public static void setLocalPlayer(Supplier<ServerPlayer> player) { localPlayer = player; }
    public static ServerPlayer localPlayer() { return localPlayer.get(); }
    public ResourceLocation getName() { return name; }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer) {
        registerMessage(index, messageType, encoder, decoder, messageConsumer, Optional.empty());
    }
    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer, Optional<NetworkDirection> networkDirection) {
        Message<M> m = new Message<>(index, messageType, encoder, decoder, messageConsumer, networkDirection);
        if (byIndex.putIfAbsent(index, m) != null) throw new IllegalArgumentException("Message index " + index + " used twice on channel " + name);
        byType.put(messageType, m);
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id) { return new MessageBuilder<>(this, type, id, Optional.empty()); }
    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) { return new MessageBuilder<>(this, type, id, Optional.of(direction)); }

    /** Messages to the server held while the client dispatches an input event (null when none is dispatched). */
    private static List<Runnable> held;

    /** Not in Forge: runs the client's dispatch of an input event, then delivers what it sent to the server. */
    public static void dispatch(Runnable event) {
        if (held != null) { event.run(); return; }
        held = new ArrayList<>();
        try { event.run(); } finally { List<Runnable> sent = held; held = null; sent.forEach(Runnable::run); }
    }

    /** Sends to the server: the handler runs with the local player as sender. */
    public <M> void sendToServer(M message) {
        ServerPlayer sender = localPlayer.get();
        if (held != null) held.add(() -> deliver(message, NetworkDirection.PLAY_TO_SERVER, sender));
        else deliver(message, NetworkDirection.PLAY_TO_SERVER, sender);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        if (target.getDirection() == NetworkDirection.PLAY_TO_SERVER) { sendToServer(message); return; }
        // Only the in-process client's own player has a client here: what goes to other players reaches no one.
        net.minecraft.client.player.LocalPlayer client = net.minecraft.client.Minecraft.m_91087_().f_91074_;
        if (client != null && target.players().stream().anyMatch(p -> p.m_20148_().equals(client.m_20148_())))
            deliver(message, target.getDirection(), null);
    }

    public <M> void sendTo(M message, Connection manager, NetworkDirection direction) {
        deliver(message, direction, direction == NetworkDirection.PLAY_TO_SERVER ? localPlayer.get() : null);
    }

    public <M> void reply(M msgToReply, NetworkEvent.Context context) {
        deliver(msgToReply, context.getDirection().reply(), context.getDirection().reply() == NetworkDirection.PLAY_TO_SERVER ? localPlayer.get() : null);
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer sender) {
        Message<M> m = (Message<M>) byType.get(message.getClass());
        if (m == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on channel " + name);
        if (m.direction().isPresent() && m.direction().get() != direction)
            throw new IllegalStateException("Message " + message.getClass().getName() + " sent " + direction + " but registered for " + m.direction().get());
        FriendlyByteBuf buf = new FriendlyByteBuf();
        if (m.encoder() != null) m.encoder().accept(message, buf);
        M decoded = m.decoder() == null ? message : m.decoder().apply(buf);
        Connection connection = sender != null && sender.f_8906_ != null ? sender.f_8906_.f_9742_ : new Connection(direction == NetworkDirection.PLAY_TO_SERVER ? PacketFlow.SERVERBOUND : PacketFlow.CLIENTBOUND);
        NetworkEvent.Context context = new NetworkEvent.Context(connection, direction, sender);
        m.consumer().accept(decoded, () -> context);
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private final Optional<NetworkDirection> direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(SimpleChannel channel, Class<M> type, int id, Optional<NetworkDirection> direction) { this.channel = channel; this.type = type; this.id = id; this.direction = direction; }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) { this.encoder = encoder; return this; }
        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) { this.decoder = decoder; return this; }
        public MessageBuilder<M> consumerNetworkThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) { this.consumer = consumer; return this; }
        /** The handler runs on the main thread and the message counts as handled. */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            this.consumer = (msg, ctx) -> { ctx.get().enqueueWork(() -> consumer.accept(msg, ctx)); ctx.get().setPacketHandled(true); };
            return this;
        }
        public void add() {
            if (consumer == null) throw new IllegalStateException("Message " + type.getName() + " has no handler");
            channel.registerMessage(id, type, encoder, decoder, consumer, direction);
        }
    }
}
