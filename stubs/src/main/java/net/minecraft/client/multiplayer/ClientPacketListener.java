// Stand-in for Minecraft: net.minecraft.client.multiplayer.ClientPacketListener (the client's connection: its list of players).
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> players = new HashMap<>();

    public PlayerInfo m_104949_(UUID id) { return players.get(id); }

    /** Not in the host: the launcher adds a player to the list (the host learns them from the server). */
    public PlayerInfo addPlayer(UUID id, net.minecraft.world.level.GameType mode) {
        PlayerInfo info = new PlayerInfo(mode);
        players.put(id, info);
        return info;
    }
}
