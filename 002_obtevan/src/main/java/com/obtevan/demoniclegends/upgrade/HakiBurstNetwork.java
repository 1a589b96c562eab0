/*
 * Sends haki burst flashes from the server to nearby clients and plays them there. register
 * installs one clientbound Flash message on the channel. Each emit method clamps or fixes a size
 * and a send radius, then calls emitBounded. emitBounded asks a per-level BurstBudget for
 * permission, derives a seed from game time and position, and sends to players near the point. On
 * the client the packet is queued to the main thread and handed to OmenHakiClient.flash.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.client.OmenHakiClient;
import com.obtevan.demoniclegends.performance.BurstBudget;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class HakiBurstNetwork {

    /**
     * Written and read in declaration order: three doubles, a float, a long.
     */
    public record Flash(double x, double y, double z, float radius, long seed) {
    }

    /**
     * Both predicates accept only protocol version 1, so a peer with any other version string is
     * rejected.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("demoniclegends", "omen_haki"),
            () -> "1",
            version -> version.equals("1"),
            version -> version.equals("1")
    );

    private static final Map<ServerLevel, BurstBudget> BUDGETS = new WeakHashMap<>();
    /**
     * Set on the first register call so later calls return early and index 0 is not registered
     * twice.
     */
    private static boolean registered;

    private HakiBurstNetwork() {
    }

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;
        // Index 0, clientbound only. The decoder must read fields in the same order the encoder
        // writes them.
        CHANNEL.registerMessage(
                0,
                Flash.class,
                (packet, buffer) -> {
                    buffer.writeDouble(packet.x);
                    buffer.writeDouble(packet.y);
                    buffer.writeDouble(packet.z);
                    buffer.writeFloat(packet.radius);
                    buffer.writeLong(packet.seed);
                },
                buffer -> new Flash(buffer.readDouble(), buffer.readDouble(), buffer.readDouble(), buffer.readFloat(), buffer.readLong()),
                HakiBurstNetwork::handleClient,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT)
        );
    }

    private static void handleClient(Flash packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context inbound = context.get();
        // The work runs on the main thread, and DistExecutor keeps the client-only class from
        // being loaded on a dedicated server.
        inbound.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> OmenHakiClient.flash(packet)
        ));
        inbound.setPacketHandled(true);
    }

    public static void emit(ServerLevel level, Vec3 position, float size) {
        // Size is clamped to 1..6, so 0.5 becomes 1 and 10 becomes 6. The flash goes to players
        // within 64 blocks.
        emitBounded(level, position, Math.max(1.0F, Math.min(6.0F, size)), 64.0D);
    }

    public static void emitLoki(ServerLevel level, Vec3 position) {
        emitBounded(level, position, 24.0F, 192.0D);
    }

    public static void emitBarrage(ServerLevel level, Vec3 position) {
        emitBounded(level, position, 16.0F, 160.0D);
    }

    private static void emitBounded(ServerLevel level, Vec3 position, float size, double distance) {
        // One budget per level, held weakly so unloaded levels drop out. The constructor arguments
        // 16, 4 and 1 are passed as they stand.
        BurstBudget budget = BUDGETS.computeIfAbsent(level, ignored -> new BurstBudget(16, 4, 1));
        // A grant of 0 for this tick and position cell drops the flash without sending anything.
        if (budget.grant(level.m_46467_(), BurstBudget.cell(position.f_82479_, position.f_82480_, position.f_82481_), 1) == 0) {
            return;
        }
        // The seed mixes game time with the x bits and the z bits rotated 17 places. Bursts at one
        // spot then vary from tick to tick, and the two axes do not cancel out when x equals z.
        long seed = level.m_46467_() ^ Double.doubleToLongBits(position.f_82479_)
                ^ Long.rotateLeft(Double.doubleToLongBits(position.f_82481_), 17);
        CHANNEL.send(
                PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(
                        position.f_82479_,
                        position.f_82480_,
                        position.f_82481_,
                        distance,
                        level.m_46472_()
                )),
                new Flash(position.f_82479_, position.f_82480_, position.f_82481_, size, seed)
        );
    }
}
