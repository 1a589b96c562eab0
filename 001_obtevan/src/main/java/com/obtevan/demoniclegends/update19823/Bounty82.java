/*
 * Clamps and caps player bounty values for the MinePiece bounty code, passing the bounty read in
 * personal() to the next global() call through a thread-local slot. Under extended rules both
 * results become HakiPolicy82.EXTENDED_STORED. Otherwise the limits come from HakiPolicy82. The
 * slot is cleared when read and at the end of every server tick, so a value left by one call
 * cannot reach a later tick.
 */
package com.obtevan.demoniclegends.update19823;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class Bounty82 {
    // Bounty seen by personal(), consumed by the following global() call on the same thread.
    private static final ThreadLocal<Double> PREVIOUS = new ThreadLocal<>();
    private Bounty82() {}
    public static double personal(MinepieceModVariables.PlayerVariables data, LevelAccessor level) {
        // A non-finite bounty counts as 0 and a negative one is raised to 0, so the stored value
        // is never NaN or below zero.
        double old = Double.isFinite(data.PlayerBounty) ? Math.max(0.0, data.PlayerBounty) : 0.0;
        PREVIOUS.set(old);
        return HakiPolicy82.personal(data.PlayerBountyLimit, old, Rules82.extended(level));
    }
    public static double global(double old, double wanted, LevelAccessor level) {
        Double before = PREVIOUS.get();
        PREVIOUS.remove();
        // If personal() did not run first on this thread, the previous bounty is taken as 0.0, so
        // only wanted and the limit decide the result.
        return HakiPolicy82.global(old, wanted, before == null ? 0.0 : before.doubleValue(), Rules82.extended(level));
    }
    public static double noticeLimit(MinepieceModVariables.PlayerVariables data, LevelAccessor level) {
        // Under extended rules the notice shows the fixed extended cap instead of the player's own
        // limit.
        return Rules82.extended(level) ? HakiPolicy82.EXTENDED_STORED : data.PlayerBountyLimit;
    }
    @SubscribeEvent
    public static void end(TickEvent.ServerTickEvent event) {
        if (event.phase == TickEvent.Phase.END) PREVIOUS.remove();
    }
}
