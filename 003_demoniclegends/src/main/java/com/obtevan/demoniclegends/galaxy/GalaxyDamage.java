/*
 * Cancels repeat hurt events, so each entity carrying the NewEraGalaxy175 tag damages a given
 * target UUID only once. hurt picks that entity from the damage source, and claim records the hit.
 */
package com.obtevan.demoniclegends.galaxy;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Each galaxy-tagged damage source may hit each target only once. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class GalaxyDamage {
    /**
     * Weak keys let an entry go once its entity is no longer referenced elsewhere.
     */
    private static final Map<Entity, Set<UUID>> HITS = new WeakHashMap<>();

    public static boolean claim(Entity authority, UUID target) {
        if (authority == null || !authority.getPersistentData().m_128471_("NewEraGalaxy175")) return true;
        Set<UUID> targets = HITS.computeIfAbsent(authority, ignored -> new HashSet<>());
        // Null or untagged authorities always pass; once 512 targets are stored, every further hit
        // is refused, repeats included.
        return targets.size() < 512 && targets.add(target);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void hurt(LivingHurtEvent event) {
        if (event.isCanceled() || event.getAmount() <= 0.0F || event.getEntity().m_9236_().f_46443_) return;
        Entity authority = event.getSource().m_7640_();
        // The direct source entity is used when it is tagged; otherwise the source's other entity
        // is used.
        if (authority == null || !authority.getPersistentData().m_128471_("NewEraGalaxy175")) {
            authority = event.getSource().m_7639_();
        }
        if (!claim(authority, event.getEntity().m_20148_())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        // Keeps hit sets from one server run out of the next.
        HITS.clear();
    }

    private GalaxyDamage() {}
}
