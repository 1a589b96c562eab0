/*
 * Adds three spawning game rules and uses them to veto new spawns of mobs from the minepiece,
 * demoniclegends and neronaimu namespaces. managed decides which entities count. enabled picks the
 * on/off rule by namespace. admits also enforces a per-player mob cap counted in a box around each
 * nearby player. join applies all of this at the highest priority to entities that are joining a
 * server level fresh rather than loading from disk. The rule keys are created while the class is
 * being initialized, which happens when initialize is called.
 */
package com.obtevan.demoniclegends.update19814;

import com.obtevan.demoniclegends.update19521.SpawnControl19521;
import com.obtevan.demoniclegends.update19817.Elders76;
import com.obtevan.demoniclegends.update19828.EggSpawns87;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class SpawnPolicy73 {
    /**
     * MINE governs the minepiece namespace, ERA governs every other managed namespace, and CAP
     * holds the per-player limit, which defaults to 24.
     */
    public static final GameRules.Key<GameRules.BooleanValue> MINE = register(
        "minepieceSpawning", GameRules.BooleanValue.class, "m_46250_", boolean.class, true);
    public static final GameRules.Key<GameRules.BooleanValue> ERA = register(
        "newEraSpawning", GameRules.BooleanValue.class, "m_46250_", boolean.class, true);
    public static final GameRules.Key<GameRules.IntegerValue> CAP = register(
        "newEraMobCapPerPlayer", GameRules.IntegerValue.class, "m_46312_", int.class, 24);

    /**
     * Looks up a factory method on the value class and GameRules' registration method by their
     * names, makes both accessible, and registers the rule under the SPAWNING category. Any
     * reflective failure becomes an IllegalStateException naming the rule, and that failure aborts
     * class initialization.
     */
    @SuppressWarnings("unchecked")
    private static <T extends GameRules.Value<T>> GameRules.Key<T> register(
        String id, Class<?> valueClass, String method, Class<?> argument, Object value) {
        try {
            Method create = valueClass.getDeclaredMethod(method, argument);
            create.setAccessible(true);
            Method register = GameRules.class.getDeclaredMethod("m_46189_", String.class,
                GameRules.Category.class, GameRules.Type.class);
            register.setAccessible(true);
            return (GameRules.Key<T>) register.invoke(null, id,
                GameRules.Category.SPAWNING, create.invoke(null, value));
        } catch (ReflectiveOperationException error) {
            throw new IllegalStateException("Cannot register " + id, error);
        }
    }

    /**
     * The empty body is deliberate: calling it only triggers the static rule registration above.
     */
    public static void initialize() {}

    /**
     * Only Mob instances from the three namespaces count as managed. Avatars and entities that
     * EggSpawns87 marks as manual are left alone.
     */
    public static boolean managed(Entity entity) {
        String namespace = EntityType.m_20613_(entity.m_6095_()).m_135827_();
        return entity instanceof Mob && (namespace.equals("minepiece") || namespace.equals("demoniclegends")
            || namespace.equals("neronaimu"))
            && !SpawnControl19521.avatar(entity) && !EggSpawns87.manual(entity);
    }

    public static boolean enabled(ServerLevel level, Entity entity) {
        String namespace = EntityType.m_20613_(entity.m_6095_()).m_135827_();
        // Any namespace other than minepiece, including demoniclegends and neronaimu, reads ERA.
        return level.m_46469_().m_46207_(namespace.equals("minepiece") ? MINE : ERA);
    }

    public static boolean admits(ServerLevel level, Entity entity) {
        if (!managed(entity)) return true;
        if (!enabled(level, entity)) return false;
        // The cap rule is clamped to 1–256. For example, a value of 0 acts as 1 and a value of
        // 1000 acts as 256.
        int cap = Math.max(1, Math.min(256, level.m_46469_().m_46215_(CAP)));
        for (ServerPlayer player : level.m_6907_()) {
            // Dead players, spectators, and players farther than a squared distance of 16,384 (128
            // squared) from the entity are ignored. If no player is left, the spawn is allowed.
            if (!player.m_6084_() || player.m_5833_() || player.m_20280_(entity) > 16_384)
                continue;
            List<Mob> nearby = new ArrayList<>();
            // Collects at most cap living, managed mobs in the player's box inflated by 128. With
            // a cap of 24, finding 24 such mobs rejects the spawn, and a single crowded player is
            // enough to block it.
            level.m_260826_(EntityTypeTest.m_156916_(Mob.class),
                player.m_20191_().m_82400_(128), mob -> mob.m_6084_() && managed(mob),
                nearby, cap);
            if (nearby.size() >= cap) return false;
        }
        return true;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void join(EntityJoinLevelEvent event) {
        // Replacement entities from Elders76 pass through unchecked.
        if (Elders76.replacement(event.getEntity())) return;
        // Only new spawns in a server level are vetoed; entities loaded from disk are always kept.
        if (!event.loadedFromDisk() && event.getLevel() instanceof ServerLevel level
            && managed(event.getEntity()) && !admits(level, event.getEntity())) {
            event.setCanceled(true);
        }
    }
}
