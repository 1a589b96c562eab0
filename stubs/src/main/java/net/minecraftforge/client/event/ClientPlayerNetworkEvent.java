// Stand-in for Minecraft Forge: net.minecraftforge.client.event.ClientPlayerNetworkEvent (the client player logs in, out, or respawns).
package net.minecraftforge.client.event;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraftforge.eventbus.api.Event;

/**
 * Only logging in and out are modeled; Forge's event also has a Clone subclass, which is posted
 * when the client player is replaced on respawn.
 */
public abstract class ClientPlayerNetworkEvent extends Event {
    private final MultiPlayerGameMode multiPlayerGameMode;
    private final LocalPlayer player;
    private final Connection connection;

    protected ClientPlayerNetworkEvent(MultiPlayerGameMode multiPlayerGameMode, LocalPlayer player, Connection connection) {
        this.multiPlayerGameMode = multiPlayerGameMode; this.player = player; this.connection = connection;
    }
    public MultiPlayerGameMode getMultiPlayerGameMode() { return multiPlayerGameMode; }
    public LocalPlayer getPlayer() { return player; }
    public Connection getConnection() { return connection; }

    public static class LoggingIn extends ClientPlayerNetworkEvent {
        public LoggingIn(MultiPlayerGameMode controller, LocalPlayer player, Connection networkManager) { super(controller, player, networkManager); }
    }
    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut(MultiPlayerGameMode controller, LocalPlayer player, Connection networkManager) { super(controller, player, networkManager); }
    }
}
