// Stand-in for Minecraft Forge: net.minecraftforge.network.NetworkEvent and its Context (what a message handler is given).
package net.minecraftforge.network;

import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

public class NetworkEvent extends Event {
    private final Supplier<Context> source;

    public NetworkEvent(Supplier<Context> source) { this.source = source; }
    public Supplier<Context> getSource() { return source; }

    /** Where a message came from: direction, sending player (on the server side) and the connection. */
    public static class Context {
        private final Connection networkManager;
        private final NetworkDirection networkDirection;
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(Connection netHandler, NetworkDirection networkDirection, ServerPlayer sender) {
            networkManager = netHandler; this.networkDirection = networkDirection; this.sender = sender;
        }
        public NetworkDirection getDirection() { return networkDirection; }
        public Connection getNetworkManager() { return networkManager; }
        public void setPacketHandled(boolean packetHandled) { this.packetHandled = packetHandled; }
        public boolean getPacketHandled() { return packetHandled; }
        /** Work for the receiving side's main thread: this single-threaded stand-in runs it at once. */
        public CompletableFuture<Void> enqueueWork(Runnable runnable) { runnable.run(); return CompletableFuture.completedFuture(null); }
        /** The player who sent the message (PLAY_TO_SERVER), else null. */
        public ServerPlayer getSender() { return sender; }
    }
}
