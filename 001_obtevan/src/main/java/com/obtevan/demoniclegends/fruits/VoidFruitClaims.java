package com.obtevan.demoniclegends.fruits;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelAccessor;

/** Optional adapter for Void Century fruit ownership; it is inactive without that API. */
public final class VoidFruitClaims {
    /**
     * Set before the lookups, so resolution runs at most once per process, even when it throws.
     */
    private static boolean checked;
    // Resolved lazily on first use; all stay null when Void Century is not installed.
    private static Method enabled, get, all, claim, release;

    private static void resolve() {
        if (checked) return;
        // Marked first, so a missing mod costs only one failed class lookup, and a mismatched API
        // throws only once.
        checked = true;
        try {
            Class<?> config = Class.forName("net.mcreator.voidcentury.o.d");
            Class<?> store = Class.forName("net.mcreator.voidcentury.o.ce");
            enabled = config.getMethod("z", LevelAccessor.class);
            get = store.getMethod("a", ServerLevel.class);
            all = store.getMethod("a");
            claim = store.getMethod("b", String.class, UUID.class);
            release = store.getMethod("c", String.class);
        } catch (ClassNotFoundException ignored) {
            // Void Century itself absent: the integration is a no-op.
        } catch (ReflectiveOperationException err) {
            // Void Century is present but its API does not match.
            throw new IllegalStateException("Unsupported Void Century fruit-claims API", err);
        }
    }
    /**
     * False when Void Century is absent, so the one-fruit rule never applies without it.
     */
    public static boolean enabled(ServerLevel level) {
        resolve();
        if (enabled == null) return false;
        try {
            return (boolean) enabled.invoke(null,
                level.m_7654_().m_129783_());
        } catch (ReflectiveOperationException err) {
            throw new IllegalStateException("Cannot read Void Century's one-fruit rule", err);
        }
    }

    /**
     * Returns a mutable copy, so callers may edit it without touching Void Century's store.
     * Returns an empty immutable map when the mod is absent.
     */
    public static Map<String, UUID> owners(ServerLevel level) {
        resolve();
        if (get == null) return Map.of();
        try {
            Object store = get.invoke(null, level);
            return new HashMap<>((Map<String, UUID>) all.invoke(store));
        } catch (ReflectiveOperationException err) {
            throw new IllegalStateException("Cannot read fruit owners", err);
        }
    }

    /**
     * A direct entry under fruitId wins; the legacy id is consulted only when that entry is
     * missing.
     */
    public static UUID owner(ServerLevel level, String fruitId) {
        Map<String, UUID> all = owners(level);
        UUID owner = all.get(fruitId);
        // The Imu fruit also counts as owned through its legacy MinePiece id.
        if (owner == null && fruitId.equals("demoniclegends:imu_devil_fruit")) {
            owner = all.get("minepiece:item_devil_fruit_imu");
        }
        return owner;
    }

    /**
     * Does nothing when Void Century is absent.
     */
    public static void claim(ServerLevel level, String fruitId, UUID player) {
        resolve();
        if (claim == null) return;
        try {
            claim.invoke(get.invoke(null, level), fruitId, player);
        } catch (ReflectiveOperationException err) {
            throw new IllegalStateException("Cannot commit fruit ownership", err);
        }
    }

    public static void release(ServerLevel level, String fruitId, UUID player) {
        // Only the recorded owner can release. A claim held by another player, or an unclaimed
        // fruit, is left alone.
        if (!Objects.equals(owner(level, fruitId), player)) return;
        // Without Void Century a null player passes the check above; there is nothing to release.
        if (release == null) return;
        try {
            Object store = get.invoke(null, level);
            release.invoke(store, fruitId);
            // A claim under the Imu fruit's legacy MinePiece id is released together with it.
            if (fruitId.equals("demoniclegends:imu_devil_fruit")
                    && Objects.equals(owners(level).get("minepiece:item_devil_fruit_imu"), player)) {
                release.invoke(store, "minepiece:item_devil_fruit_imu");
            }
        } catch (ReflectiveOperationException err) {
            throw new IllegalStateException("Cannot release fruit ownership", err);
        }
    }

    private VoidFruitClaims() { }
}
