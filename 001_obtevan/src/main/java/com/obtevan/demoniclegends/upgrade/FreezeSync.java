/*
 * Pins ice-prisoned players in place on the server and tells each client how long its freeze
 * lasts. At the end of each player tick it asks IcePrison for the expiry. While the player is
 * frozen, it holds them at the anchor and sends a packet on any change and once a second. When the
 * freeze ends, it sends one zero-length packet and drops the record, which is also cleared on
 * logout and server stop.
 */
package com.obtevan.demoniclegends.upgrade;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class FreezeSync {
    private record State(long end, Vec3 anchor) {}
    /**
     * Last state sent per player; the weak keys let a removed player object be collected.
     */
    private static final Map<ServerPlayer, State> LAST = new WeakHashMap<>();

    public static void clear(ServerPlayer player) {
        LAST.remove(player);
        UpgradeNetwork.freeze(player, 0, player.m_20182_());
    }

    /**
     * Lowest priority, so this runs after other tick handlers and its pinning has the last word.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        // Dead players count as unfrozen.
        long end = player.m_6084_() ? IcePrison.expires(player) : 0L;
        State previous = LAST.get(player);
        if (end == 0L) {
            if (previous != null) {
                LAST.remove(player);
                UpgradeNetwork.freeze(player, 0, player.m_20182_());
            }
            return;
        }

        Vec3 anchor = IcePrison.anchor(player);
        // Hold the player still at the prison anchor.
        player.m_20256_(Vec3.f_82478_);
        player.m_146884_(anchor);
        player.f_19789_ = 0F;

        // Resend when the state changes and once a second otherwise.
        State next = new State(end, anchor);
        if (!next.equals(previous) || player.f_19797_ % 20 == 0) {
            // Remaining ticks clamped to 0 to 600: an expiry 900 ticks away sends 600, and one
            // already past sends 0.
            UpgradeNetwork.freeze(player, (int)Math.max(0L, Math.min(600L, end - player.m_9236_().m_46467_())), anchor);
            LAST.put(player, next);
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        LAST.remove(event.getEntity());
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        LAST.clear();
    }
}
