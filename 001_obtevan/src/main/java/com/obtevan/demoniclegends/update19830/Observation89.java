/*
 * Gives players a 100-tick window in which incoming projectile hits, and attacks that
 * Dodge91.combat accepts, are cancelled. Each dodge moves the player sideways if there is room and
 * broadcasts the dodge side to nearby clients. A window comes from activate(true) (a GUI window)
 * or from first gaining Haki82.effect(3) (a native one). The window is removed by activate(false),
 * by that effect being removed or expiring, by logging out or by death. While the window lasts,
 * dodge() also requires the player to be alive, not a spectator and to have Haki82.active(player,
 * 3).
 */
package com.obtevan.demoniclegends.update19830;

import com.obtevan.demoniclegends.update19823.Haki82;
import com.obtevan.demoniclegends.update19832.Dodge91;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class Observation89 {
    /**
     * Weak keys let a player object that is no longer used drop out without an explicit remove.
     */
    private static final Map<ServerPlayer, Window> WINDOWS = new WeakHashMap<>();

    // Dodge window of 100 ticks; side alternates on each dodge
    private static final class Window {
        final long start;
        final long end;
        final boolean gui;
        /**
         * Holds the game tick of the last dodge move, so several hits in one tick move the player
         * only once.
         */
        long moved = Long.MIN_VALUE;
        /**
         * Starts at -1, so the first dodge flips it to 1, and later dodges alternate between -1
         * and 1.
         */
        int side = -1;

        Window(long start, boolean gui) { this.start = start; end = start + 100L; this.gui = gui; }
    }

    /**
     * The range includes start and excludes end. With start 1000, ticks 1000 to 1099 are inside
     * and 1100 is not.
     */
    public static boolean within(long now, long start, long end) { return now >= start && now < end; }
    public static void activate(ServerPlayer player, boolean value) {
        // A GUI window that is still running is kept, not restarted, so calling this again does
        // not lengthen it. A native or expired window is replaced.
        if (value) { Window current = WINDOWS.get(player); long now = player.m_9236_().m_46467_(); if (current == null || !current.gui || !within(now, current.start, current.end)) WINDOWS.put(player, new Window(now, true)); }
        else WINDOWS.remove(player);
    }
    /**
     * Does not replace any window that is already stored, whatever its kind or time.
     */
    public static void nativeStart(ServerPlayer player) { WINDOWS.putIfAbsent(player, new Window(player.m_9236_().m_46467_(), false)); }

    @SubscribeEvent(priority = EventPriority.HIGHEST) public static void impact(ProjectileImpactEvent event) {
        // Running at highest priority cancels the impact before other handlers see it. The
        // projectile is then discarded so it cannot hit again.
        if (event.getRayTraceResult() instanceof EntityHitResult result && result.m_82443_() instanceof ServerPlayer player && dodge(player)) { event.setCanceled(true); event.getProjectile().m_146870_(); }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST) public static void attack(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !Dodge91.combat(event.getSource(), player) || !dodge(player)) return;
        event.setCanceled(true);
        if (event.getSource().m_7640_() instanceof Projectile projectile) projectile.m_146870_();
    }

    private static boolean dodge(ServerPlayer player) {
        Window window = WINDOWS.get(player);
        long now = player.m_9236_().m_46467_();
        if (window == null || !within(now, window.start, window.end) || !player.m_6084_() || player.m_5833_() || !Haki82.active(player, 3)) return false;
        if (window.moved != now) {
            window.moved = now;
            window.side = -window.side;
            double yaw = Math.toRadians(player.m_146908_());
            // The offset is perpendicular to the player's facing, with a length of 0.55. At yaw 0
            // it is (0.55 * side, 0, 0).
            Vec3 motion = new Vec3(Math.cos(yaw) * window.side * 0.55D, 0D, Math.sin(yaw) * window.side * 0.55D);
            ServerLevel level = player.m_284548_();
            // The player moves only if the shifted bounding box is free. The hit is still
            // cancelled and the dodge is still broadcast when the move is blocked.
            if (level.m_45756_(player, player.m_20191_().m_82383_(motion))) player.m_8999_(level, player.m_20185_() + motion.f_82479_, player.m_20186_(), player.m_20189_() + motion.f_82481_, player.m_146908_(), player.m_146909_());
            Network89.tracking(player, new Network89.State(2, player.m_20148_(), window.side, 0, ""));
        }
        return true;
    }

    @SubscribeEvent public static void added(MobEffectEvent.Added event) {
        // Only a new application of Haki82.effect(3) starts a window, not the refresh of an
        // existing one.
        if (event.getEntity() instanceof ServerPlayer player && event.getOldEffectInstance() == null && event.getEffectInstance().m_19544_() == Haki82.effect(3)) nativeStart(player);
    }
    @SubscribeEvent public static void removed(MobEffectEvent.Remove event) { if (event.getEntity() instanceof ServerPlayer player) removed(player, event.getEffect()); }
    @SubscribeEvent public static void expired(MobEffectEvent.Expired event) { if (event.getEntity() instanceof ServerPlayer player && event.getEffectInstance() != null) removed(player, event.getEffectInstance().m_19544_()); }
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) { WINDOWS.remove(event.getEntity()); }
    @SubscribeEvent public static void death(LivingDeathEvent event) { WINDOWS.remove(event.getEntity()); }

    private static void removed(ServerPlayer player, MobEffect effect) {
        // When effect 1 or effect 3 ends, the matching mode value in the Haki data is reset to 0.
        // For effect 3 the dodge window is also dropped.
        if (effect == Haki82.effect(1)) Haki82.data(player).m_128405_("mode1", 0);
        if (effect == Haki82.effect(3)) { Haki82.data(player).m_128405_("mode3", 0); activate(player, false); }
    }

    private Observation89() { }
}
