/*
 * Decides which entities count as allies, stops allies from targeting or hurting each other, and
 * keeps Elbaph crew entities empty-handed. kind() sorts each entity into bit flags, checking
 * LegendEntity profiles per entity and caching the rest per entity type from its registry key.
 * allied() compares two entities' flags directly, then again after attacker() follows projectile
 * owners and OWNER_UUID tags. The event handlers apply the result on join, on each living tick, on
 * target changes and on attacks.
 */
package com.obtevan.demoniclegends.elbaph;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.Profile;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class CrewRelations {
    /**
     * Base names matched as the whole registry path, or as a prefix followed by '_', '1' or '2',
     * with or without a leading 'elbaph_'.
     */
    private static final Set<String> CREW = Set.of(
            "luffy", "zoro", "sanji", "nami", "robin", "usopp", "chopper", "brook", "franky", "jinbe");
    private static final Set<String> NAMESPACES = Set.of("demoniclegends", "minepiece", "voidcentury");
    /**
     * Per-type flag cache keyed by identity, which works because each registered EntityType is one
     * shared object; all access is synchronized on the map.
     */
    private static final Map<EntityType<?>, Integer> KINDS = new IdentityHashMap<>();

    private static Entity body(Entity entity) {
        // Walks up parent links, so a hit on one part of a multipart entity is judged by the whole
        // entity.
        while (entity instanceof PartEntity<?> part)
            entity = part.getParent();
        return entity;
    }

    // Bit flags: 1 = Elbaph crew, 2 = crew member, 4 = Loki, 8 = Ragnir.
    private static int kind(Entity entity) {
        Entity root = body(entity);
        if (root == null)
            return 0;
        // Loki and Ragnir are checked per entity before the cache, because the cache keys only on
        // type and would give every LegendEntity of a type one answer.
        if (root instanceof LegendEntity legend) {
            if (legend.profile() == Profile.LOKI)
                return 4;
            if (legend.profile() == Profile.RAGNIR)
                return 8;
        }
        synchronized (KINDS) {
            return KINDS.computeIfAbsent(root.m_6095_(), type -> {
                ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(type);
                // Unregistered types and types outside the three namespaces get 0, so they never
                // match anything.
                if (key == null || !NAMESPACES.contains(key.m_135827_()))
                    return 0;
                String path = key.m_135815_();
                if (path.equals("ragnir") || path.startsWith("ragnir_"))
                    return 8;
                // For example, 'elbaph_nami_2' gives 3 (Elbaph and crew bits), 'nami2' gives 2 and
                // 'namibia' gives 0. No plain crew name starts with 'elbaph_', so the iteration
                // order of Set.of does not change the result.
                for (String crew : CREW) {
                    if (path.equals("elbaph_" + crew) || path.startsWith("elbaph_" + crew + "_"))
                        return 3;
                    if (path.equals(crew) || path.startsWith(crew + "_") || path.startsWith(crew + "1")
                            || path.startsWith(crew + "2"))
                        return 2;
                }
                return 0;
            });
        }
    }

    public static boolean elbaph(Entity entity) {
        return (kind(entity) & 1) != 0;
    }

    public static boolean ragnir(Entity entity) {
        return (kind(entity) & 8) != 0;
    }

    private static Entity attacker(Entity entity) {
        // Follows at most four owner hops, so longer ownership loops are cut off; after the fourth
        // hop, the last owner reached is returned.
        for (int i = 0; entity != null && i < 4; i++) {
            Entity current = body(entity);
            // Projectiles name their owner directly; any other entity can name one through an
            // OWNER_UUID string in persistent data, which is looked up only in a ServerLevel, and
            // a malformed string counts as no owner.
            Entity owner = current instanceof Projectile projectile ? projectile.m_19749_() : null;
            if (owner == null && current.m_9236_() instanceof ServerLevel level) {
                String uuid = current.getPersistentData().m_128461_("OWNER_UUID");
                if (!uuid.isEmpty()) {
                    try {
                        owner = level.m_8791_(UUID.fromString(uuid));
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
            if (owner == null || owner == current)
                return current;
            entity = owner;
        }
        return entity;
    }

    public static boolean allied(Entity a, Entity b) {
        if (a == null || b == null)
            return false;
        int firstKind = kind(a);
        int secondKind = kind(b);
        if (matches(firstKind, secondKind))
            return true;
        // When neither side has any flag, owner lookup is skipped entirely.
        if ((firstKind | secondKind) == 0)
            return false;
        // Otherwise both sides are replaced by their resolved owners, so an arrow shot by an
        // Elbaph member counts as that member.
        a = attacker(a);
        b = attacker(b);
        return matches(kind(a), kind(b));
    }

    private static boolean matches(int a, int b) {
        // Needs complementary bits in either order: Elbaph with crew, or Loki with Ragnir. Elbaph
        // types carry 3, so two Elbaph entities match each other, while two plain crew members (2
        // and 2) do not.
        return ((a & 1) != 0 && (b & 2) != 0)
                || ((b & 1) != 0 && (a & 2) != 0)
                || ((a & 4) != 0 && (b & 8) != 0)
                || ((b & 4) != 0 && (a & 8) != 0);
    }

    /**
     * Each non-empty hand is overwritten with ItemStack.f_41583_, so whatever was held is replaced
     * rather than dropped.
     */
    public static void emptyHands(LivingEntity living) {
        if (!elbaph(living))
            return;
        if (!living.m_21205_().m_41619_())
            living.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        if (!living.m_21206_().m_41619_())
            living.m_8061_(EquipmentSlot.OFFHAND, ItemStack.f_41583_);
    }

    /**
     * Lowest priority runs this after other join listeners, so equipment they hand an Elbaph
     * entity is still cleared.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void joined(EntityJoinLevelEvent event) {
        if (!event.getLevel().f_46443_ && event.getEntity() instanceof LivingEntity living)
            emptyHands(living);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tick(LivingEvent.LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (living.m_9236_().f_46443_)
            return;
        emptyHands(living);
        // Clears an allied target already held on every tick, not only a newly chosen one.
        if (living instanceof Mob mob && allied(living, mob.m_5448_()))
            mob.m_6710_(null);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void target(LivingChangeTargetEvent event) {
        if (allied(event.getEntity(), event.getNewTarget()))
            event.setNewTarget(null);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void damage(LivingAttackEvent event) {
        // Uses the responsible entity of the damage source and falls back to the direct one; a
        // null attacker makes allied() return false.
        Entity attacker = event.getSource().m_7639_();
        if (attacker == null)
            attacker = event.getSource().m_7640_();
        if (allied(attacker, event.getEntity()))
            event.setCanceled(true);
    }

    private CrewRelations() {
    }
}
