/*
 * Limits how long Lunarian players without a flying fruit can fly, based on their bounty. The
 * first call to allow opens a window of duration ticks in a Flight record. Once the window ends or
 * sea weakness blocks flight, the record is marked exhausted and allow refuses. Each end-of-tick,
 * tick removes the fly effect from exhausted players. It discards the record after 20 ticks on the
 * ground or once the player stops qualifying, and logging out or changing dimension also discards
 * it. available reports whether a player is exhausted.
 */
package com.obtevan.demoniclegends.update19832;

import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.races1960.Race;
import com.obtevan.demoniclegends.races1960.RaceState;
import com.obtevan.demoniclegends.update19823.Haki82;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;

import java.util.Map;
import java.util.WeakHashMap;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.ReturnCharactorDevilFrutiProcedure;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class LunarianFlight91 {
    private static final Map<ServerPlayer, Flight> FLIGHTS = new WeakHashMap<>();
    /**
     * A start of -1 means the window has not opened, and a ground of 0 means the player is not
     * standing.
     */
    private static final class Flight { long start = -1, end, ground; boolean exhausted; }
    public static int duration(double bounty) {
        double ratio = Double.isFinite(bounty) ? Math.max(0, Math.min(1, bounty / 5000000000.0)) : 0;
        // A bounty of 2.5e9 gives a ratio of 0.5 and 40 + 50 = 90 ticks. The result is capped at
        // 140 from 5e9 up, and a negative or non-finite bounty gives 40.
        return 40 + (int) Math.floor(100 * ratio);
    }
    public static boolean flyingFruit(Entity entity) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(ReturnCharactorDevilFrutiProcedure.execute(entity).m_41720_());
        // String.valueOf turns a missing registry key into "null", so the substring tests below
        // still run.
        String path = String.valueOf(id);
        return path.contains("pika_pika") || path.contains("hie_hie") || path.contains("yami_yami")
            || path.contains("horo_horo") || path.contains("uta_uta") || path.contains("kiro_kiro")
            || path.contains("tori_tori_phoenix") || path.contains("ryu_ryu_pteranodon")
            || path.contains("uo_uo_seiryu") || path.contains("fuwa") || FruitForms.state(entity) != null;
    }
    public static boolean allow(Entity entity) {
        // Returning true here means the player is not subject to the limit at all.
        if (!(entity instanceof ServerPlayer player) || RaceState.get(player) != Race.LUNARIAN
            || player.m_7500_() || player.m_5833_() || flyingFruit(player)) return true;
        if (!player.m_6084_() || SeaWeakness.blocked(player)) return false;
        Flight flight = FLIGHTS.computeIfAbsent(player, ignored -> new Flight());
        long now = player.m_9236_().m_46467_();
        if (flight.exhausted) return false;
        if (flight.start < 0) { flight.start = now; flight.end = now + duration(Haki82.bounty(player)); }
        // A time before the recorded start is also treated as exhaustion, which covers the game
        // clock moving backwards.
        if (now >= flight.end || now < flight.start) { flight.exhausted = true; return false; }
        return true;
    }
    public static boolean available(Entity entity) {
        // This is true for non-players, players with no record and players whose record is not
        // exhausted.
        return !(entity instanceof ServerPlayer player) || !FLIGHTS.containsKey(player) || !FLIGHTS.get(player).exhausted;
    }
    @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        Flight flight = FLIGHTS.get(player); if (flight == null) return;
        if (RaceState.get(player) != Race.LUNARIAN || !player.m_6084_() || player.m_7500_()
            || player.m_5833_() || flyingFruit(player)) { FLIGHTS.remove(player); return; }
        long now = player.m_9236_().m_46467_();
        // A second on the ground resets the flight
        if (player.m_20096_()) {
            if (flight.ground == 0) flight.ground = now;
            // ground holds the tick of landing, and 20 ticks later the record is dropped, which
            // restores flight.
            if (now - flight.ground >= 20) { FLIGHTS.remove(player); return; }
        } else flight.ground = 0;
        if (now >= flight.end || SeaWeakness.blocked(player)) {
            flight.exhausted = true;
            // The effect is removed on every tick while the player is exhausted, not just once.
            player.m_21195_(MinepieceModMobEffects.FLY_EFFECT.get());
        }
    }
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) { FLIGHTS.remove(event.getEntity()); }
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) { FLIGHTS.remove(event.getEntity()); }
    private LunarianFlight91() {}
}
