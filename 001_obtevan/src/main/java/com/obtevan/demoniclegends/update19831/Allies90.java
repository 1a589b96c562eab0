/*
 * Stops allied entities from targeting or damaging each other: the target handler clears the new
 * target and the attack handler cancels the event whenever ally holds. ally resolves both sides
 * through owner, which climbs multipart parents, follows projectile owners and reads owner UUIDs
 * from persistent data. It then compares identity, level, team and Emeth90.assists in both
 * directions. Only when no player or avatar is involved does it fall back to group bits, which
 * come from three name sets and are cached per type path.
 */
package com.obtevan.demoniclegends.update19831;

import com.obtevan.demoniclegends.update19521.SpawnControl19521;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.scores.Team;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class Allies90 {

    private static final Set<String> GOV = Set.of(
            "imuko", "imu", "nerona_imu", "kirin", "saturn", "jaygarcia_saturn",
            "nusjuro", "nesjuro", "ethanbaron_v_nusjuro",
            "warcury", "marcus_mars", "mars", "ju_peter", "jupiter",
            "gunko", "shamrock", "garling", "sommers", "killingham",
            "harald", "demonic_rocks", "demonic_dorry", "demonic_broggy",
            "bogard", "magellan", "sakazuki", "akainu", "borsalino",
            "kizaru", "kuzan", "aokiji", "fujitora", "issho",
            "aramaki", "ryokugyu", "ryokugyuu", "greenbull", "green_bull",
            "garp", "sengoku", "rob_lucci", "lucci", "kaku",
            "stussy_cp0", "blueno", "jabra", "kalifa", "kumadori",
            "fukuro", "spandam", "spandine", "guernica", "maha", "joseph");

    private static final Set<String> STRAW = Set.of(
            "luffy", "monkey_d_luffy", "zoro", "roronoa_zoro", "sanji",
            "vinsmoke_sanji", "nami", "usopp", "robin", "nico_robin",
            "chopper", "tony_tony_chopper", "franky", "brook", "jinbe",
            "jinbei");

    private static final Set<String> ROCKS = Set.of(
            "rocks", "rocks_d_xebec", "xebec", "captain_john", "john", "ganzui",
            "streusen", "marlon", "stussy", "miss_buckingham_stussy",
            "buckingham_stussy", "barbel", "silver_axe_kyo", "silver_axe",
            "kyo", "ochaku", "ochoku", "wang_zhi", "bill_gaster", "gaster",
            "gloriosa", "shakuyaku", "young_shakuyaku", "shakky", "whitebeard",
            "edward_newgate", "big_mom", "charlotte_linlin", "kaido", "kaidou",
            "shiki");

    /**
     * Maps a path to its group bits; computeIfAbsent computes each path once, and with no removals
     * in this class every distinct path seen stays cached.
     */
    private static final Map<String, Integer> GROUPS = new ConcurrentHashMap<>();

    /**
     * Returns a string taken from the entity's type; group lowercases it and drops anything up to
     * a colon before matching.
     */
    public static String id(Entity e) {
        return EntityType.m_20613_(e.m_6095_()).m_135815_();
    }

    /**
     * A name matches as the whole path or as an underscore-bounded word at its start, end or
     * middle, so "kaido" matches "kaido_dragon" but not "kaidorex".
     */
    private static boolean named(String path, Set<String> names) {
        for (String name : names) {
            if (path.equals(name) || path.startsWith(name + "_") || path.endsWith("_" + name)
                    || path.contains("_" + name + "_")) {
                return true;
            }
        }
        return false;
    }

    /* Bit 1 marine authority, bit 2 Straw Hat crew, bit 4 Rocks authority.
     * Only the entity type id is used, never a custom display name. */
    public static int group(String id) {
        // Locale.ROOT keeps the lowercasing independent of the default locale, and text up to the
        // first colon is dropped so that only the path is matched.
        String path = id.toLowerCase(Locale.ROOT);
        if (path.contains(":")) {
            path = path.substring(path.indexOf(':') + 1);
        }
        final String key = path;
        // Example: "demoniclegends:Marine_Captain" becomes "marine_captain", which contains
        // "marine" and gets 1. Plain "stussy" gets bit 1 from the equality test and bit 4 from
        // ROCKS, giving 5.
        return GROUPS.computeIfAbsent(key, p -> {
            int g = 0;
            // These substring tests match anywhere in the path, unlike named, so any path
            // containing "marine" or one of the cp0/cp9 spellings gets the marine bit.
            if (named(p, GOV) || p.contains("marine") || p.contains("vice_admiral") ||
                    p.contains("cp0") || p.contains("cp_0") || p.contains("cp9") ||
                    p.contains("cp_9") || p.equals("stussy") || p.startsWith("stussy_") ||
                    (p.contains("demonic") && (p.contains("rocks") || p.contains("dorry") ||
                            p.contains("broggy"))))
                g |= 1;
            if (named(p, STRAW)) g |= 2;
            if (named(p, ROCKS)) g |= 4;
            return g;
        });
    }

    public static Entity root(Entity e) {
        // Follows parent links at most four times; a null parent ends the loop and is returned,
        // and owner treats that as having no owner.
        for (int i = 0; i < 4 && e instanceof PartEntity<?> part; i++) e = part.getParent();
        return e;
    }

    /**
     * Order of checks: a projectile with an owner yields that owner's root, and a living entity
     * outside MISC owns itself. On a server level the data keys are then tried in list order, and
     * the first that names another loaded entity wins; otherwise the root itself is returned.
     */
    public static Entity owner(Entity e) {
        e = root(e);
        if (e == null) return null;
        if (e instanceof Projectile projectile && projectile.m_19749_() != null)
            return root(projectile.m_19749_());
        if (e instanceof LivingEntity && e.m_6095_().m_20674_() != MobCategory.MISC) return e;
        if (!(e.m_9236_() instanceof ServerLevel level)) return e;
        CompoundTag data = e.getPersistentData();
        for (String key : List.of("Owner", "owner", "OwnerUUID", "ownerUUID", "Caster",
                "CasterUUID", "Owner19546", "owner19546")) {
            if (data.m_128441_(key)) {
                // A key may hold a UUID directly or as text; text that UUID.fromString rejects
                // skips to the next key instead of failing.
                UUID id = data.m_128403_(key) ? data.m_128342_(key) : null;
                if (id == null) {
                    try {
                        id = UUID.fromString(data.m_128461_(key));
                    } catch (IllegalArgumentException ignored) {
                        continue;
                    }
                }
                Entity owner = level.m_8791_(id);
                if (owner != null && owner != e) return root(owner);
            }
        }
        return e;
    }

    /* Two entities are allied when their owners are the same, share a team,
     * assist each other, or, for non-player non-avatar owners, share a group bit. */
    public static boolean ally(Entity a, Entity b) {
        Entity aa = owner(a), ab = owner(b);
        // A null side, such as a missing new target or a damage source with no entity, is never an
        // ally.
        if (aa == null || ab == null) return false;
        if (aa == ab) return true;
        if (aa.m_9236_() != ab.m_9236_()) return false;
        Team ta = aa.m_5647_();
        if (ta != null && ta == ab.m_5647_()) return true;
        if (Emeth90.assists(aa, ab) || Emeth90.assists(ab, aa)) return true;
        /* Players and avatars are never allied by group. */
        if (aa instanceof Player || ab instanceof Player ||
                SpawnControl19521.avatar(aa) || SpawnControl19521.avatar(ab)) return false;
        // Example: a marine-type owner (1) and a "stussy" owner (5) give 1 & 5 = 1, so they are
        // allied, while a Straw Hat (2) and a marine (1) give 0.
        int ga = group(id(aa)), gb = group(id(ab));
        return (ga & gb) != 0;
    }

    /**
     * HIGHEST priority makes this run before lower-priority listeners see the event.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void target(LivingChangeTargetEvent event) {
        if (ally(event.getEntity(), event.getNewTarget())) event.setNewTarget(null);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attack(LivingAttackEvent event) {
        Entity attacker = event.getSource().m_7639_();
        // The second entity from the source is used only when the first is null; owner then
        // resolves projectiles either way.
        if (attacker == null) attacker = event.getSource().m_7640_();
        if (ally(attacker, event.getEntity())) event.setCanceled(true);
    }

    private Allies90() {}
}
