/*
 * Sorts block coordinates into named seas and keeps a client-side flag that records whether the
 * server's world uses the One Piece atlas. On login and on dimension change the server sends that
 * state in a MapState packet over CHANNEL, and the client handler stores it in clientWorld. active
 * reads the level directly on the server and reads the flag on the client. The message must be
 * registered in common setup before any send.
 */
package com.obtevan.demoniclegends.update19821;

import com.obtevan.demoniclegends.update19817.world.MapLayout76;
import com.obtevan.demoniclegends.update19817.world.WorldAtlas76;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class Regions80 {
    /**
     * Its only payload is the boolean, written and read as a single byte.
     */
    public record MapState(boolean enabled) {}
    /**
     * Written by the packet handler and reset on logout; volatile so reads on other threads see
     * the latest value.
     */
    public static volatile boolean clientWorld;
    /**
     * Version "1" must match on both sides for a connection to accept the channel.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("demoniclegends", "regions19821"), () -> "1", "1"::equals, "1"::equals);
    /**
     * Server levels qualify when they are the overworld and have the atlas. Other levels must have
     * f_46443_ set, be the overworld, and the flag the server sent must be true.
     */
    public static boolean active(LevelAccessor level) { return level instanceof ServerLevelAccessor server ? server.m_6018_().m_46472_().equals(Level.f_46428_) && WorldAtlas76.onePiece(server.m_6018_()) : level instanceof Level normal && normal.f_46443_ && normal.m_46472_().equals(Level.f_46428_) && clientWorld; }
    public static int sea(double x, double z) { return sea(x, z, MapLayout76.grandLineTop(), MapLayout76.grandLineBottom()); }
    /**
     * Non-finite input gives -1. Inside the band between top and bottom the result is 3 west of x
     * = -2000 and 2 otherwise. Outside the band, x >= -2000 gives 0 above and 1 below, and farther
     * west gives 4 above and 5 below. With top -1000 and bottom 1000: (0, -5000) gives 0, (-3000,
     * 0) gives 3, (-3000, 5000) gives 5.
     */
    public static int sea(double x, double z, int top, int bottom) { if (!Double.isFinite(x) || !Double.isFinite(z)) return -1; if (z >= top && z < bottom) return x < -2_000D ? 3 : 2; if (x >= -2_000D) return z < top ? 0 : 1; return z < top ? 4 : 5; }
    /**
     * Red Line is checked first, then Calm Belt only inside the band, then the sea code. -1 maps
     * to an empty label.
     */
    public static String label(double x, double z) { if (MapLayout76.redLine((int) Math.floor(x), (int) Math.floor(z))) return "Red Line"; if (z >= MapLayout76.grandLineTop() && z < MapLayout76.grandLineBottom() && MapLayout76.calmBelt(z)) return "Calm Belt"; return switch (sea(x, z)) { case 0 -> "East Blue"; case 1 -> "South Blue"; case 2 -> "Grand Line"; case 3 -> "New World"; case 4 -> "North Blue"; case 5 -> "West Blue"; default -> ""; }; }
    /**
     * Targets only this player, with the atlas state of the level the server returns from
     * m_129783_.
     */
    public static void send(ServerPlayer player) { CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new MapState(WorldAtlas76.onePiece(player.m_20194_().m_129783_()))); }
    @SubscribeEvent public static void login(PlayerEvent.PlayerLoggedInEvent event) { if (event.getEntity() instanceof ServerPlayer player) send(player); }
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) { if (event.getEntity() instanceof ServerPlayer player) send(player); }
    @Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Setup { @SubscribeEvent public static void setup(FMLCommonSetupEvent event) { event.enqueueWork(() -> CHANNEL.messageBuilder(MapState.class, 0, NetworkDirection.PLAY_TO_CLIENT).encoder((message, buffer) -> buffer.writeBoolean(message.enabled())).decoder(buffer -> new MapState(buffer.readBoolean())).consumerMainThread((message, supplier) -> { clientWorld = message.enabled(); supplier.get().setPacketHandled(true); }).add()); } }
    private Regions80() {}
}
