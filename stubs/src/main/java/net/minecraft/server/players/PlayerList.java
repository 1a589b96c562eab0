// Stand-in for Minecraft: net.minecraft.server.players.PlayerList (the players on a server).
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server; private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private int viewDistance = 10, simulationDistance = 10;
    public PlayerList(MinecraftServer server) { this.server = server; }
    private final java.util.Map<UUID, net.minecraft.server.PlayerAdvancements> advancements = new java.util.concurrent.ConcurrentHashMap<>();
    public net.minecraft.server.PlayerAdvancements m_240436_(ServerPlayer p) { return advancements.computeIfAbsent(p.m_20148_(), k -> new net.minecraft.server.PlayerAdvancements()); }
    public MinecraftServer m_7873_() { return server; }
    public List<ServerPlayer> m_11314_() { return players; }
    public int m_11309_() { return players.size(); }
    public void m_11261_(net.minecraft.network.Connection connection, ServerPlayer p) {
        server.m_129927_().m_10991_(p.m_36316_());
        new net.minecraft.server.network.ServerGamePacketListenerImpl(server, connection, p);
        if (!players.contains(p)) players.add(p);
        net.minecraft.server.level.ServerLevel level = p.m_9236_() instanceof net.minecraft.server.level.ServerLevel l ? l : server.m_129783_();
        level.m_7967_(p);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent(p));
    }
    public void m_11286_(ServerPlayer p) { net.minecraftforge.event.ForgeEventFactory.firePlayerLoggedOut(p); players.remove(p); p.m_142687_(net.minecraft.world.entity.Entity.RemovalReason.UNLOADED_WITH_PLAYER); }
    public ServerPlayer m_11259_(UUID id) { for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p; return null; }
    public ServerPlayer m_11255_(String name) { for (ServerPlayer p : players) if (p.m_36316_().getName().equalsIgnoreCase(name)) return p; return null; }
    public String[] m_11291_() { List<String> n = new ArrayList<>(); for (ServerPlayer p : players) n.add(p.m_36316_().getName()); return n.toArray(new String[0]); }
    public int m_11312_() { return viewDistance; }
    public void m_11217_(int d) { viewDistance = d; }
    public int m_184213_() { return simulationDistance; }
    public void m_184211_(int d) { simulationDistance = d; }
    public void m_240416_(Component message, boolean overlay) { if (players.isEmpty()) System.out.println(message.getString()); for (ServerPlayer p : players) p.m_213846_(message); }
}
