package com.obtevan.demoniclegends.fruits;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelAccessor;

/** Narrow reflection seam over the Void Century ownership API. */
public final class VoidFruitClaims {
    /**
     * Resolution runs once per class load; a failed lookup is never retried, so later calls see
     * the same null handles.
     */
    private static boolean checked;
    private static Method enabled;
    private static Method get;
    private static Method all;
    private static Method claim;
    private static Method release;

    private static void resolve() {
        if (checked) return;
        checked = true;
        try {
            // A missing class leaves every handle null, and each public method then returns its
            // empty or false result.
            Class<?> owner = Class.forName("net.mcreator.voidcentury.o.d");
            Class<?> store = Class.forName("net.mcreator.voidcentury.o.ce");
            enabled = owner.getMethod("z", LevelAccessor.class);
            get = store.getMethod("a", ServerLevel.class);
            all = store.getMethod("a");
            claim = store.getMethod("b", String.class, UUID.class);
            release = store.getMethod("c", String.class);
        } catch (ClassNotFoundException absent) {
            // Void Century is optional; fail closed at the use site.
        } catch (ReflectiveOperationException problem) {
            // Classes present but a method signature missing means an incompatible API, so it
            // fails loudly instead of silently disabling claims.
            throw new IllegalStateException("Unsupported Void Century fruit-claims API", problem);
        }
    }

    public static boolean enabled(ServerLevel level) {
        resolve();
        if (enabled == null) return false;
        try {
            // The rule is always read from the server's overworld, whatever level is passed in.
            return (boolean) enabled.invoke(null, level.m_7654_().m_129783_());
        } catch (ReflectiveOperationException problem) {
            throw new IllegalStateException("Cannot read Void Century's one-fruit rule", problem);
        }
    }

    public static Map<String, UUID> owners(ServerLevel overworld) {
        resolve();
        if (get == null) return Map.of();
        try {
            Object store = get.invoke(null, overworld);
            // The map is copied so callers can modify the result without touching the store's own
            // map.
            return new HashMap<>((Map<String, UUID>) all.invoke(store));
        } catch (ReflectiveOperationException problem) {
            throw new IllegalStateException("Cannot read fruit owners", problem);
        }
    }

    public static UUID owner(ServerLevel overworld, String fruit) {
        Map<String, UUID> owners = owners(overworld);
        UUID owner = owners.get(fruit);
        // Only the current id gets the legacy fallback; any other fruit with no owner returns
        // null.
        if (owner == null && fruit.equals("demoniclegends:imu_devil_fruit")) {
            // Fall back to the legacy fruit id; release clears it with the current id.
            owner = owners.get("minepiece:item_devil_fruit_imu");
        }
        return owner;
    }

    public static void claim(ServerLevel overworld, String fruit, UUID player) {
        resolve();
        if (claim == null) return;
        try {
            claim.invoke(get.invoke(null, overworld), fruit, player);
        } catch (ReflectiveOperationException problem) {
            throw new IllegalStateException("Cannot commit fruit ownership", problem);
        }
    }

    /** Never release another owner's fruit. */
    public static void release(ServerLevel overworld, String fruit, UUID player) {
        // Ownership is checked first, so a null or mismatched player never releases the fruit.
        // When the API is absent the owner is null, so a null player passes the check and stops at
        // the missing release handle.
        if (!Objects.equals(owner(overworld, fruit), player)) return;
        if (release == null) return;
        try {
            Object store = get.invoke(null, overworld);
            release.invoke(store, fruit);
            // A claim under the Imu fruit's legacy id is released together with it.
            if (fruit.equals("demoniclegends:imu_devil_fruit")
                    && Objects.equals(owners(overworld).get("minepiece:item_devil_fruit_imu"), player)) {
                release.invoke(store, "minepiece:item_devil_fruit_imu");
            }
        } catch (ReflectiveOperationException problem) {
            throw new IllegalStateException("Cannot release fruit ownership", problem);
        }
    }

    private VoidFruitClaims() {}
}
