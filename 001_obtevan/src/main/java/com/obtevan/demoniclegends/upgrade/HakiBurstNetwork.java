/*
 * Sends short-lived haki flash effects from the server to nearby clients over a dedicated channel.
 * Each emit variant fixes a radius and broadcast range, and every send first asks a per-level
 * BurstBudget for an allowance at the burst's cell, so excess bursts are dropped silently. A seed
 * is derived from game time and position, so clients can rebuild the same shape. On the client the
 * decoded Flash is queued to the main thread and handed to OmenHakiClient.flash. register must run
 * before any emit.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.client.OmenHakiClient;
import com.obtevan.demoniclegends.performance.BurstBudget;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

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
     * The protocol version is "1", and both sides must report exactly "1" to connect.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("demoniclegends", "omen_haki"), () -> "1", s -> s.equals("1"), s -> s.equals("1"));
    public record Flash(double x, double y, double z, float radius, long seed) {}
    /**
     * One budget per level, keyed weakly so unloaded levels can be collected.
     */
    private static final Map<ServerLevel, BurstBudget> BUDGETS = new WeakHashMap<>();
    /**
     * Makes repeated calls to register do nothing, so message id 0 is registered only once.
     */
    private static boolean registered;

    public static void register() {
        if (registered) return;
        registered = true;
        // The encoder writes three doubles, a float and a long, and the decoder must read them
        // back in that same order.
        CHANNEL.registerMessage(0, Flash.class, (m,b) -> { b.writeDouble(m.x); b.writeDouble(m.y); b.writeDouble(m.z); b.writeFloat(m.radius); b.writeLong(m.seed); },
                b -> new Flash(b.readDouble(), b.readDouble(), b.readDouble(), b.readFloat(), b.readLong()),
                (m,c) -> { NetworkEvent.Context s = c.get(); s.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> OmenHakiClient.flash(m))); s.setPacketHandled(true); },
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    /**
     * The radius is clamped to 1 through 6, so 10 becomes 6 and 0.5 becomes 1, and the packet
     * reaches players within 64 blocks.
     */
    public static void emit(ServerLevel level, Vec3 origin, float radius) { emitBounded(level, origin, Math.max(1F, Math.min(6F, radius)), 64D); }
    public static void emitLoki(ServerLevel level, Vec3 origin) { emitBounded(level, origin, 24F, 192D); }
    public static void emitBarrage(ServerLevel level, Vec3 origin) { emitBounded(level, origin, 16F, 160D); }

    private static void emitBounded(ServerLevel level, Vec3 origin, float radius, double range) {
        BurstBudget budget = BUDGETS.computeIfAbsent(level, ignored -> new BurstBudget(16, 4, 1));
        // A grant of 0 means the budget for this cell and tick is spent, so no packet is sent.
        if (budget.grant(level.m_46467_(), BurstBudget.cell(origin.f_82479_, origin.f_82480_, origin.f_82481_), 1) == 0) return;
        // Rotating the z bits by 17 keeps x and z from cancelling in the XOR when they have equal
        // values.
        long seed = level.m_46467_() ^ Double.doubleToLongBits(origin.f_82479_) ^ Long.rotateLeft(Double.doubleToLongBits(origin.f_82481_), 17);
        // NEAR sends only to players within range of the origin in the level's own dimension.
        CHANNEL.send(PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(origin.f_82479_, origin.f_82480_, origin.f_82481_, range, level.m_46472_())), new Flash(origin.f_82479_, origin.f_82480_, origin.f_82481_, radius, seed));
    }

    private HakiBurstNetwork() {}
}
