// Stand-in for Minecraft: net.minecraft.server.players.GameProfileCache (known player profiles by id and name).
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GameProfileCache {
    private final Map<UUID, GameProfile> byId = new ConcurrentHashMap<>(); private final Map<String, GameProfile> byName = new ConcurrentHashMap<>();
    public void m_10991_(GameProfile p) { byId.put(p.getId(), p); byName.put(p.getName().toLowerCase(java.util.Locale.ROOT), p); }
    public Optional<GameProfile> m_11002_(UUID id) { return Optional.ofNullable(byId.get(id)); }
    /**
     * Finds only added profiles; Minecraft's may also look unknown names up online.
     */
    public Optional<GameProfile> m_10996_(String name) { return Optional.ofNullable(byName.get(name.toLowerCase(java.util.Locale.ROOT))); }
}
