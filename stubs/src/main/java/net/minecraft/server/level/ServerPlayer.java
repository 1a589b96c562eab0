// Stand-in for Minecraft: net.minecraft.server.level.ServerPlayer (a player on the server: connection, game mode, respawn point; messages are printed).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl f_8906_;
    public final MinecraftServer f_8924_;
    public final ServerPlayerGameMode f_8941_;
    private final PlayerAdvancements advancements;
    private BlockPos respawnPosition;
    private float respawnAngle;
    private ResourceKey<Level> respawnDimension = Level.f_46428_;
    private boolean respawnForced;
    private Entity camera;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.m_220360_(), level.m_220361_(), profile);
        this.f_8924_ = server;
        this.f_8941_ = new ServerPlayerGameMode(this);
        this.advancements = server.m_6846_().m_240436_(this);
        this.camera = this;
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }
    @Override public MinecraftServer m_20194_() { return f_8924_; }
    public PlayerAdvancements m_8960_() { return advancements; }
    public BlockPos m_8961_() { return respawnPosition; }
    public float m_8962_() { return respawnAngle; }
    public ResourceKey<Level> m_8963_() { return respawnDimension; }
    public boolean m_8964_() { return respawnForced; }
    /**
     * Only the field changes in this stub; Minecraft also sends the new camera to the client and
     * moves the player to it when it differs.
     */
    public void m_9213_(Entity entity) { camera = entity == null ? this : entity; }
    @Override public boolean m_5833_() { return f_8941_.m_9290_() == GameType.SPECTATOR; }
    @Override public boolean m_7500_() { return f_8941_.m_9290_() == GameType.CREATIVE; }
    /** Sets the game mode (with the abilities it gives); the host sends the change to every client's player list. */
    public boolean m_143403_(GameType mode) {
        if (!f_8941_.m_143473_(mode)) return false;
        net.minecraft.client.multiplayer.PlayerInfo info = net.minecraft.client.Minecraft.m_91087_().m_91403_().m_104949_(m_20148_());
        if (info != null) info.m_105317_(mode);
        return true;
    }
    @Override public boolean m_20310_(int level) { return f_8924_.m_129944_(m_36316_()) >= level; }
    /**
     * Printed to standard output in this stub; Minecraft sends the message to the player's client
     * as a packet.
     */
    @Override public void m_5661_(Component message, boolean actionBar) { System.out.println(to(actionBar ? "action bar" : "chat") + message.getString()); }
    @Override public void m_213846_(Component message) { System.out.println(to("chat") + message.getString()); }
    /** What another player's client shows is printed with his name (there is one client, the first player's). */
    private String to(String what) {
        net.minecraft.client.player.LocalPlayer client = net.minecraft.client.Minecraft.m_91087_().f_91074_;
        return "[" + what + (client == null || client.m_20148_().equals(m_20148_()) ? "" : " " + m_36316_().getName()) + "] ";
    }
    /**
     * Empty in this stub; Forge recomputes the tab-list name and sends it to all players.
     */
    public void refreshTabListName() {}
    private int containerCounter;
    public java.util.OptionalInt m_5893_(net.minecraft.world.MenuProvider provider) {
        if (provider == null) return java.util.OptionalInt.empty();
        if (f_36096_ != f_36095_) m_6915_();
        containerCounter = containerCounter % 100 + 1;
        // No open-screen packet is sent and no slot listener is set up here, unlike Minecraft, so
        // the client is never told of the menu.
        net.minecraft.world.inventory.AbstractContainerMenu menu = provider.m_7208_(containerCounter, m_150109_(), this);
        if (menu == null) return java.util.OptionalInt.empty();
        f_36096_ = menu;
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerContainerEvent.Open(this, menu));
        return java.util.OptionalInt.of(containerCounter);
    }
    /** closeContainer: the menu closed, and the close sent to the player's client, which closes its menu and screen. */
    @Override public void m_6915_() {
        if (f_36096_ != f_36095_) net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerContainerEvent.Close(this, f_36096_));
        super.m_6915_();
        net.minecraft.client.player.LocalPlayer client = net.minecraft.client.Minecraft.m_91087_().f_91074_;
        if (client == null || !client.m_20148_().equals(m_20148_())) return;
        client.f_36096_ = client.f_36095_;
        net.minecraft.client.Minecraft.m_91087_().m_91152_(null);
    }
    /** A player changes dimension itself (no copy is made), through teleportTo: Forge's travel and changed-dimension events. */
    @Override public Entity changeDimension(ServerLevel destination, net.minecraftforge.common.util.ITeleporter teleporter) {
        return teleporter.placeEntity(this, m_284548_(), destination, m_146908_(), spawnPortal -> {
            m_8999_(destination, m_20185_(), m_20186_(), m_20189_(), m_146908_(), m_146909_());
            return m_9236_() == destination ? this : null;
        });
    }
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        m_8127_();
        if (level == m_9236_()) { m_7678_(x, y, z, yRot, xRot); return; }
        if (!net.minecraftforge.event.ForgeEventFactory.onTravelToDimension(this, level.m_46472_())) return;
        ResourceKey<Level> from = m_9236_().m_46472_();
        m_9236_().removeEntity(this); setLevel(level);
        m_7678_(x, y, z, yRot, xRot);
        level.m_7967_(this);
        net.minecraftforge.event.ForgeEventFactory.firePlayerChangedDimensionEvent(this, from, level.m_46472_());
    }
}
