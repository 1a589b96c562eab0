/*
 * Times a haki burst for each player over a fixed window of game ticks. On the server, start
 * records the start time in STARTS, tells tracking clients through a Network89 state of kind 6
 * with a=1, and emits a burst effect; stop clears it and sends a=0. On the client, receive fills
 * CLIENT by UUID, and active reads whichever map matches the level's side. Imu avatars resolve to
 * their owning player through owner, so queries on an avatar report the player's burst.
 */
package com.obtevan.demoniclegends.update19832;

import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.update19823.Haki82;
import com.obtevan.demoniclegends.update19830.Network89;
import com.obtevan.demoniclegends.update19886.Particles158;
import com.obtevan.demoniclegends.upgrade.HakiBurstNetwork;
import com.obtevan.neronaimu.ImuEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class Burst91 {
    private static final long DURATION = 32L;
    /**
     * Weak keys let server entries fall away once the entity is no longer referenced.
     */
    private static final Map<Entity, Long> STARTS = new WeakHashMap<>();
    /**
     * The client has only the UUIDs from packets, so its map is keyed by id; it is cleared
     * wholesale once it passes 512 entries.
     */
    private static final Map<UUID, Long> CLIENT = new HashMap<>();
    public static boolean within(long now, long start) {
        // The window is half-open: with start 100, now 131 is inside, now 132 is not, and now 99
        // is not either, because time that went backwards fails the first test.
        return now >= start && now - start < DURATION;
    }
    public static Entity owner(Entity entity) {
        return entity instanceof ImuEntity imu && imu.avatarOwner() instanceof Player player ? player : entity;
    }
    public static boolean active(Entity entity) {
        Entity owner = owner(entity);
        if (owner == null || owner.m_9236_() == null) return false;
        Long start = owner.m_9236_().f_46443_ ? CLIENT.get(owner.m_20148_()) : STARTS.get(owner);
        return start != null && within(owner.m_9236_().m_46467_(), start);
    }
    public static boolean imu(Entity entity) {
        FruitForms.State state = owner(entity) instanceof Player player ? FruitForms.state(player) : null;
        // This is true only when the resolved owner is a player whose form state has kind 1 or 11.
        return state != null && (state.kind() == 1 || state.kind() == 11);
    }
    public static boolean wearParticles(Entity entity) {
        if (Particles158.hybrid(entity)) return false;
        // Hybrid entities never wear particles. Non-player owners always do, and players do only
        // while their burst is active and their form kind is not 1 or 11.
        return !imu(entity) && (!(owner(entity) instanceof Player) || active(entity));
    }
    public static void start(Entity entity) {
        if (!(owner(entity) instanceof ServerPlayer player) || !player.m_6084_() || player.m_5833_()) return;
        long now = player.m_9236_().m_46467_();
        Long last = STARTS.get(player);
        // A burst is still running
        if (last != null && now >= last && now - last < DURATION) return;
        STARTS.put(player, now);
        Network89.tracking(player, new Network89.State(6, player.m_20148_(), 1, 0, ""));
        // The burst is emitted at half the player's height, with strength 1.5 for kinds 1 and 11
        // and 4.0 otherwise.
        HakiBurstNetwork.emit(player.m_284548_(), player.m_20182_().m_82520_(0, player.m_20206_() * 0.5, 0),
            imu(player) ? 1.5f : 4.0f);
    }
    public static void stop(Entity entity) {
        STARTS.remove(entity);
        if (entity instanceof ServerPlayer player)
            Network89.tracking(player, new Network89.State(6, player.m_20148_(), 0, 0, ""));
    }
    public static void nativeKey(Entity entity) {
        if (entity instanceof ServerPlayer player && Haki82.learned(player, 2) > 0
            && player.getPersistentData().m_128471_("PRESS_Z")) start(player);
    }
    public static void receive(Network89.State state, long time) {
        if (state.a() == 0) CLIENT.remove(state.id());
        else {
            if (CLIENT.size() > 512) CLIENT.clear();
            // The caller's time becomes the start that active later compares with the client
            // level's time.
            CLIENT.put(state.id(), time);
        }
    }
    public static void clearClient() { CLIENT.clear(); }
    private Burst91() {}
}
