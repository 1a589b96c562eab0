// Stand-in for Minecraft Forge: net.minecraftforge.network.NetworkHooks (entity spawn packets and menus opened for a player;
// in-process there is no client connection to send packets to).
package net.minecraftforge.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;

import java.util.function.Consumer;

public class NetworkHooks {
    /** The packet that spawns the entity on clients; nothing reads it in-process, so it is null. */
    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) { return null; }

    /** Opens the menu for the player (the server side of it; no screen is drawn). */
    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier) { openScreen(player, containerSupplier, buf -> {}); }
    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier, BlockPos pos) { openScreen(player, containerSupplier, buf -> {}); }
    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier, Consumer<FriendlyByteBuf> extraDataWriter) { /*s6-pending*/ }
}
