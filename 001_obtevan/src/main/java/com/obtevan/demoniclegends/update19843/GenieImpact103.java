/*
 * Sends lightning flash effects from the server to nearby clients over a dedicated network
 * channel. Setup queues register during common setup, and register binds message id 0 to Flash
 * with an encoder, a decoder and a client-side handler. emit then validates a point, asks that
 * level's BurstBudget for permission, derives a seed and sends a Flash. Budgets are held per level
 * in a weak map and emptied when the server stops.
 */
package com.obtevan.demoniclegends.update19843;

import com.obtevan.demoniclegends.performance.BurstBudget;
import com.obtevan.demoniclegends.update19843.client.GenieLightningClient103;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class GenieImpact103 {
    /** Visual lightning flash. `seed` lets recipients rebuild the same
     * pattern. */
    public record Flash(double x, double y, double z, long seed) {
        /**
         * A NaN or infinite component makes the sum non-finite, so one isFinite check covers all
         * three coordinates; x and z must stay within 3.1E07 and y within 4096.
         */
        public boolean valid() {
            return Double.isFinite(x + y + z) && Math.abs(x) <= 3.1E07
                    && Math.abs(z) <= 3.1E07 && Math.abs(y) <= 4096;
        }
    }

    /**
     * Both sides report and accept only the version string "1", so a peer with another version is
     * refused on this channel.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("demoniclegends", "genie_impact19843"),
            () -> "1", "1"::equals, "1"::equals);

    // Per-level budget limiting how many flash packets are sent.
    private static final Map<ServerLevel, BurstBudget> BUDGETS = new WeakHashMap<>();

    /**
     * Set by the first register call so that a repeated call does not register message id 0 twice.
     */
    private static boolean registered;

    public static void register() {
        if (registered) return;
        registered = true;
        CHANNEL.registerMessage(0, Flash.class,
                (flash, buf) -> {
                    buf.writeDouble(flash.x);
                    buf.writeDouble(flash.y);
                    buf.writeDouble(flash.z);
                    buf.writeLong(flash.seed);
                },
                buf -> new Flash(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readLong()),
                (flash, context) -> {
                    var c = context.get();
                    // The decoded Flash is handled on the main thread, and DistExecutor runs the
                    // client call only on the client dist, so GenieLightningClient103 is not
                    // loaded on a server.
                    c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                            Dist.CLIENT, () -> () -> GenieLightningClient103.flash(flash)));
                    c.setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    public static void emit(ServerLevel level, Vec3 point, int sequence) {
        // A throwaway Flash with seed 0 reuses valid(), so a bad point is dropped before any
        // budget is spent.
        if (point == null || !new Flash(point.f_82479_, point.f_82480_, point.f_82481_, 0).valid()) return;
        BurstBudget budget = BUDGETS.computeIfAbsent(level,
                ignored -> new BurstBudget(16, 4, 1));
        // A grant of 0 means the budget refused this point's cell at the current m_46467_() value,
        // and nothing is sent.
        if (budget.grant(level.m_46467_(), BurstBudget.cell(point.f_82479_, point.f_82480_, point.f_82481_), 1) == 0) return;
        // Shifting sequence left by 32 keeps it apart from the low clock bits, and the bits of x
        // separate points struck in the same tick.
        long seed = level.m_46467_() ^ ((long) sequence << 32)
                ^ Double.doubleToLongBits(point.f_82479_);
        // Only players within 64 blocks of the point, in this level's m_46472_() key, receive the
        // packet.
        CHANNEL.send(PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(
                        point.f_82479_, point.f_82480_, point.f_82481_, 64, level.m_46472_())),
                new Flash(point.f_82479_, point.f_82480_, point.f_82481_, seed));
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) { BUDGETS.clear(); }

    @Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Setup {
        @SubscribeEvent
        public static void setup(FMLCommonSetupEvent event) {
            event.enqueueWork(GenieImpact103::register);
        }
    }

    private GenieImpact103() {}
}
