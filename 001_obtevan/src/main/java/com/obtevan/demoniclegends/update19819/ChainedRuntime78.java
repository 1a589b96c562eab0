/*
 * Recognises the world Loki as a LegendEntity with profile LOKI and the persistent flag WORLD,
 * resolving hitbox part entities to their parent first. While ElbafChains reports him chained, his
 * hurt and damage events are cancelled. In that state update places each hitbox from a precomputed
 * seated bone matrix, rotated by body yaw. LAST remembers each entity's previous placement so
 * unchanged placements skip the math; it is cleared per entity when he is unchained and for all
 * entities on server stop.
 */
package com.obtevan.demoniclegends.update19819;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.LegendHitboxes;
import com.obtevan.demoniclegends.LegendPart;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.integration.ChainedLokiData;
import com.obtevan.demoniclegends.integration.ElbafChains;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/** Fixes the chained world Loki's hitboxes to his seated pose and blocks damage while he is chained. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class ChainedRuntime78 {
    public static final String WORLD = "ElbaphPrisoner19819";

    /**
     * Record equality compares all five fields, so any change in position, f_20883_ yaw or the
     * m_6084_ result forces the hitboxes to be recomputed.
     */
    private record Placement(double x, double y, double z, float yaw, boolean alive) {}
    /**
     * Weak keys let an entity drop out once nothing else references it; the map is synchronized
     * for concurrent access.
     */
    private static final Map<LegendEntity, Placement> LAST = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * One matrix per bone index, 27 in all, created as identity and then filled once by
     * ChainedLokiData.apply; part regions index into it by bone.
     */
    private static final Matrix4f[] SEATED = new Matrix4f[27];
    static { for (int i = 0; i < SEATED.length; i++) SEATED[i] = new Matrix4f(); ChainedLokiData.apply(SEATED); }

    public static boolean worldLoki(Entity entity) {
        // Resolving to the parent makes a hit on any hitbox part count as a hit on Loki himself.
        if (entity instanceof PartEntity<?> part) entity = part.getParent();
        return entity instanceof LegendEntity twin && twin.profile() == Profile.LOKI
                && entity.getPersistentData().m_128471_(WORLD);
    }

    public static boolean protectedLoki(Entity entity) {
        if (entity instanceof PartEntity<?> part) entity = part.getParent();
        return worldLoki(entity) && ElbafChains.chained(entity);
    }

    public static boolean update(LegendEntity twin, LegendPart[] parts) {
        // Forgetting the placement means the next chained call always recomputes instead of
        // trusting a stale entry.
        if (!ElbafChains.chained(twin)) { LAST.remove(twin); return false; }
        Placement current = new Placement(twin.m_20185_(), twin.m_20186_(), twin.m_20189_(), twin.f_20883_, twin.m_6084_());
        // Unchanged placement: hitboxes are already in place
        if (current.equals(LAST.put(twin, current))) return true;
        // Rotation is 180 minus yaw in degrees, e.g. a yaw of 90 rotates by 90 degrees about Y.
        Matrix4f rig = new Matrix4f().rotateY((float) Math.toRadians(180.0F - twin.f_20883_));
        for (LegendPart part : parts) {
            if (!part.active()) { part.deactivate(); continue; }
            int bone = part.region().bone();
            // Parts whose bone has no seated matrix are left where they were.
            if (bone < 0 || bone >= SEATED.length) continue;
            // Region bounds are transformed by the rotation times the bone's seated matrix, then
            // offset by the entity's coordinates.
            part.place(LegendHitboxes.transform(part.region().bounds(),
                    new Matrix4f(rig).mul(SEATED[bone])).m_82386_(twin.m_20185_(), twin.m_20186_(), twin.m_20189_()));
        }
        return true;
    }

    /**
     * HIGHEST priority lets the cancellation happen before listeners at lower priorities see the
     * event.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void hurt(LivingHurtEvent event) { if (protectedLoki(event.getEntity())) event.setCanceled(true); }
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void damage(LivingDamageEvent event) { if (protectedLoki(event.getEntity())) event.setCanceled(true); }
    @SubscribeEvent public static void stop(ServerStoppedEvent event) { LAST.clear(); }
    private ChainedRuntime78() {}
}
