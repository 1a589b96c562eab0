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
    /**
     * No join message or saved player data here, unlike Minecraft.
     */
    public void m_11261_(net.minecraft.network.Connection connection, ServerPlayer p) {
        server.m_129927_().m_10991_(p.m_36316_());
        new net.minecraft.server.network.ServerGamePacketListenerImpl(server, connection, p);
        if (!players.contains(p)) players.add(p);
        net.minecraft.server.level.ServerLevel level = p.m_9236_() instanceof net.minecraft.server.level.ServerLevel l ? l : server.m_129783_();
        level.m_7967_(p);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent(p));
    }
    public void m_11286_(ServerPlayer p) { net.minecraftforge.event.ForgeEventFactory.firePlayerLoggedOut(p); p.m_9236_().removeEntity(p); players.remove(p); }
    /** Respawns a player (after death, or on leaving the End when keepAll): a new player takes the old one's place, with
     *  Forge's PlayerEvent.Clone to copy what mods keep and PlayerRespawnEvent once it stands in the level. */
    public ServerPlayer m_11236_(ServerPlayer old, boolean keepAll) {
        players.remove(old);
        old.m_9236_().removeEntity(old);
        net.minecraft.server.level.ServerLevel level = old.m_8961_() != null && server.m_129880_(old.m_8963_()) != null ? server.m_129880_(old.m_8963_()) : server.m_129783_();
        ServerPlayer p = new ServerPlayer(server, level, old.m_36316_());
        p.f_8906_ = old.f_8906_; if (p.f_8906_ != null) p.f_8906_.f_9743_ = p;
        p.m_20234_(old.m_19879_());
        p.f_8941_.m_143473_(old.f_8941_.m_9290_());
        // Only the inventory carries over here; Minecraft also keeps experience and score, more
        // with keepAll, and a spectator's inventory too.
        if (keepAll || level.m_46469_().m_46207_(net.minecraft.world.level.GameRules.f_46133_)) {
            net.minecraft.world.entity.player.Inventory from = old.m_150109_(), to = p.m_150109_();
            for (int i = 0; i < from.m_6643_(); i++) to.m_6836_(i, from.m_8020_(i).m_41777_());
            to.f_35977_ = from.f_35977_;
        }
        if (old.getPersistentData().m_128441_(net.minecraft.world.entity.player.Player.PERSISTED_NBT_TAG))
            p.getPersistentData().m_128365_(net.minecraft.world.entity.player.Player.PERSISTED_NBT_TAG, old.getPersistentData().m_128423_(net.minecraft.world.entity.player.Player.PERSISTED_NBT_TAG).m_6426_());
        net.minecraftforge.event.ForgeEventFactory.onPlayerClone(p, old, !keepAll);
        if (old.m_8961_() != null) net.minecraft.world.entity.player.Player.m_36130_(level, old.m_8961_(), old.m_8962_(), old.m_8964_(), false).ifPresent(v -> p.m_7678_(v.f_82479_, v.f_82480_, v.f_82481_, old.m_8962_(), 0.0F));
        level.m_7967_(p);
        players.add(p);
        net.minecraftforge.event.ForgeEventFactory.firePlayerRespawnEvent(p, keepAll);
        return p;
    }
    public ServerPlayer m_11259_(UUID id) { for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p; return null; }
    public ServerPlayer m_11255_(String name) { for (ServerPlayer p : players) if (p.m_36316_().getName().equalsIgnoreCase(name)) return p; return null; }
    public String[] m_11291_() { List<String> n = new ArrayList<>(); for (ServerPlayer p : players) n.add(p.m_36316_().getName()); return n.toArray(new String[0]); }
    public int m_11312_() { return viewDistance; }
    /**
     * Only stored here; Minecraft also sends the new distance to players and chunk maps.
     */
    public void m_11217_(int d) { viewDistance = d; }
    public int m_184213_() { return simulationDistance; }
    public void m_184211_(int d) { simulationDistance = d; }
    /**
     * overlay is ignored, so each player gets chat; Minecraft uses the action bar when overlay is
     * true and always logs the message.
     */
    public void m_240416_(Component message, boolean overlay) { if (players.isEmpty()) System.out.println(message.getString()); for (ServerPlayer p : players) p.m_213846_(message); }
}
