/*
 * Computes size correction factors for entities that HybridSize157 reports as giant-bodied. Five
 * scale values are read from Pehkui through reflection when its classes load, and otherwise
 * default to 1. They are cached per entity per game tick in a per-thread weak map. Each scale
 * becomes a factor max(1, 4 / scale), which size applies to a size event's new dimensions and eye
 * height. modelWidth, modelHeight and diagnostic report the same factors.
 */
package com.obtevan.demoniclegends.update19815;

import com.obtevan.demoniclegends.races1960.Race;
import com.obtevan.demoniclegends.races1960.RaceState;
import com.obtevan.demoniclegends.update19885.HybridSize157;

import java.lang.reflect.Method;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityEvent;

public final class RacePerformance74 {
    /**
     * A separate map per thread keeps threads from sharing snapshots, and weak keys let an entity
     * be dropped once nothing else holds it.
     */
    private static final ThreadLocal<WeakHashMap<Entity, Snapshot>> CACHE = ThreadLocal.withInitial(WeakHashMap::new);

    private record Snapshot(long tick, float width, float height, float eye, float modelWidth, float modelHeight) {}

    // Optional Pehkui scale lookup through reflection; unavailable when Pehkui is absent
    private static final class Pehkui {
        /**
         * Slots 0 to 4 hold hitbox width, hitbox height, eye height, model width and model height.
         * The column argument of read and the Snapshot field order follow the same layout.
         */
        static final Object[] TYPES = new Object[5];
        static Method data;
        static Method scale;
        static boolean available;

        static {
            try {
                Class<?> scaleTypes = Class.forName("virtuoel.pehkui.api.ScaleTypes");
                Class<?> scaleType = Class.forName("virtuoel.pehkui.api.ScaleType");
                Class<?> scaleData = Class.forName("virtuoel.pehkui.api.ScaleData");
                String[] names = {"HITBOX_WIDTH", "HITBOX_HEIGHT", "EYE_HEIGHT", "MODEL_WIDTH", "MODEL_HEIGHT"};
                for (int index = 0; index < names.length; index++) TYPES[index] = scaleTypes.getField(names[index]).get(null);
                data = scaleType.getMethod("getScaleData", Entity.class);
                scale = scaleData.getMethod("getScale", float.class);
                available = true;
            } catch (ReflectiveOperationException | LinkageError ignored) {
                available = false;
            }
        }
    }

    public static boolean cosmetic(Race race) {
        return race == Race.MINK || race == Race.THREE_EYE || race == Race.SKYPIEAN || race == Race.LUNARIAN || race == Race.FISHMAN;
    }

    public static boolean giantBody(Entity entity) {
        return HybridSize157.giantBody(entity);
    }

    public static float residual(float scale) {
        // Examples: scale 2 gives 2, scale 4 gives 1, and scale 8 gives 0.5, which is clamped to
        // 1. A non-finite or non-positive scale gives 4.
        return Float.isFinite(scale) && scale > 0.0F ? Math.max(1.0F, 4.0F / scale) : 4.0F;
    }

    private static float read(int column, Entity entity) {
        if (!Pehkui.available) return 1.0F;
        try {
            Object scaleData = Pehkui.data.invoke(Pehkui.TYPES[column], entity);
            float value = ((Number) Pehkui.scale.invoke(scaleData, 1.0F)).floatValue();
            // Bad results (NaN, infinity, zero or negative) fall back to 1, the neutral scale.
            return Float.isFinite(value) && value > 0.0F ? value : 1.0F;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return 1.0F;
        }
    }

    private static Snapshot scales(Entity entity) {
        return scales(entity, false);
    }

    // Cached per entity for the current game tick unless a fresh read is requested
    private static Snapshot scales(Entity entity, boolean fresh) {
        // Game time from the level is the cache key; without a level the entity's own tick counter
        // is used instead.
        long tick = entity.m_9236_() == null ? entity.f_19797_ : entity.m_9236_().m_46467_();
        WeakHashMap<Entity, Snapshot> cache = CACHE.get();
        Snapshot current = cache.get(entity);
        // A fresh request skips the cached value, and the new snapshot below replaces it for the
        // rest of the tick.
        if (!fresh && current != null && current.tick() == tick) return current;
        Snapshot created = new Snapshot(tick, read(0, entity), read(1, entity), read(2, entity), read(3, entity), read(4, entity));
        cache.put(entity, created);
        return created;
    }

    public static void size(EntityEvent.Size event) {
        Entity entity = event.getEntity();
        if (!giantBody(entity)) return;
        // Reads fresh so the event never uses values cached earlier in the same tick.
        Snapshot snapshot = scales(entity, true);
        EntityDimensions size = event.getNewSize();
        // Example: a new width of 0.6 with a Pehkui width scale of 2 becomes 0.6 × 2 = 1.2; height
        // is scaled by its own column.
        event.setNewSize(EntityDimensions.m_20395_(size.f_20377_ * residual(snapshot.width()), size.f_20378_ * residual(snapshot.height())));
        event.setNewEyeHeight(event.getNewEyeHeight() * residual(snapshot.eye()));
    }

    public static float modelWidth(Entity entity) {
        return residual(scales(entity).modelWidth());
    }

    public static float modelHeight(Entity entity) {
        return residual(scales(entity).modelHeight());
    }

    public static String diagnostic(Player player) {
        Snapshot snapshot = scales(player);
        // The race contribution shows the width factor only for giant bodies, and 1 otherwise.
        return "Race=" + RaceState.get(player).id + ", body=" + player.m_20205_() + " x " + player.m_20206_() + ", Pehkui=" + Pehkui.available + ", hitbox scale=" + snapshot.width() + " x " + snapshot.height() + ", model scale=" + snapshot.modelWidth() + " x " + snapshot.modelHeight() + ", race contribution=" + (giantBody(player) ? residual(snapshot.width()) : 1.0F);
    }

    private RacePerformance74() {}
}
