/*
 * Registers a boolean game rule and uses it to stop mob-driven terrain damage in worlds that
 * WorldAtlas76.onePiece accepts. The griefing, block-destroy and explosion listeners each call
 * allowed. That method follows avatar, projectile and stored owner links back to the acting entity
 * and blocks the damage only when that entity is a Mob. Turning the rule on lets all such damage
 * through.
 */
package com.obtevan.demoniclegends.update19857;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.update19817.world.WorldAtlas76;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.entity.EntityMobGriefingEvent;
import net.minecraftforge.event.entity.living.LivingDestroyBlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class TerrainGuard117 {
    /**
     * Built during class initialization, so a reflection failure stops the class from loading.
     */
    public static final GameRules.Key<GameRules.BooleanValue> NPC_DAMAGE = register();

    @SuppressWarnings("unchecked")
    private static GameRules.Key<GameRules.BooleanValue> register() {
        try {
            // Both factory methods are looked up by name and made accessible, then called
            // statically with the rule name, the MOBS category and the value type built from
            // false.
            Method defaultRule = GameRules.BooleanValue.class.getDeclaredMethod("m_46250_", boolean.class);
            defaultRule.setAccessible(true);
            Method create = GameRules.class.getDeclaredMethod("m_46189_",
                    String.class, GameRules.Category.class, GameRules.Type.class);
            create.setAccessible(true);
            return (GameRules.Key<GameRules.BooleanValue>) create.invoke(null,
                    "newEraNpcTerrainDamage", GameRules.Category.MOBS, defaultRule.invoke(null, false));
        } catch (ReflectiveOperationException caught) {
            throw new IllegalStateException("NPC terrain damage rule", caught);
        }
    }

    /**
     * Reading NPC_DAMAGE here forces the class to initialize, which registers the rule.
     */
    public static void bootstrap() {
        if (NPC_DAMAGE == null) throw new IllegalStateException("Missing NPC terrain rule");
    }

    /**
     * Follows at most eight owner links and returns the entity it stops on, which can still be a
     * non-player if the limit is hit or no link resolves. The cap also ends cycles, such as two
     * entities that name each other as owner. An arrow fired by a player's avatar resolves from
     * arrow to avatar to player in two hops.
     */
    public static Entity actor(Entity source) {
        Entity current = source;
        for (int depth = 0; current != null && depth < 8; depth++) {
            if (current instanceof Player) return current;
            if (current instanceof LegendEntity legend && legend.avatar()) {
                Entity owner = legend.avatarOwner();
                if (owner != null) {
                    current = owner;
                    continue;
                }
            }
            if (current instanceof Projectile projectile && projectile.m_19749_() != null) {
                current = projectile.m_19749_();
                continue;
            }
            CompoundTag data = current.getPersistentData();
            // The stored number is looked up as an entity id in the same level; a link back to the
            // entity itself is ignored so the walk cannot stall on it.
            if (data.m_128441_("ZoanOwner")) {
                Entity owner = current.m_9236_().m_6815_(data.m_128451_("ZoanOwner"));
                if (owner != null && owner != current) {
                    current = owner;
                    continue;
                }
            }
            // An empty string skips this link, and a malformed one throws
            // IllegalArgumentException, which is swallowed so the walk stops here.
            String recorded = data.m_128461_("OWNER_UUID");
            if (!recorded.isEmpty() && current.m_9236_() instanceof ServerLevel level) {
                try {
                    Entity owner = level.m_8791_(UUID.fromString(recorded));
                    if (owner != null) {
                        current = owner;
                        continue;
                    }
                } catch (IllegalArgumentException ignored) {
                }
            }
            // No link applied, so the current entity is taken as the actor.
            break;
        }
        return current;
    }

    /**
     * Allows everything off the server, when the rule is on, or outside onePiece worlds. Otherwise
     * it denies only when the resolved actor is a Mob, so a zombie breaking a door is refused
     * while a player's arrow still damages terrain. A null entity, such as an explosion with no
     * source, resolves to null and is allowed.
     */
    public static boolean allowed(LevelAccessor access, Entity entity) {
        if (!(access instanceof ServerLevel level)) return true;
        if (level.m_46469_().m_46207_(NPC_DAMAGE) || !WorldAtlas76.onePiece(level)) return true;
        Entity source = actor(entity);
        return source == null || source instanceof Player || !(source instanceof Mob);
    }

    /**
     * LOWEST priority runs this after other listeners, so its DENY overrides results they set.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void grief(EntityMobGriefingEvent event) {
        if (!allowed(event.getEntity().m_9236_(), event.getEntity())) event.setResult(Event.Result.DENY);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void destroy(LivingDestroyBlockEvent event) {
        if (!allowed(event.getEntity().m_9236_(), event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void explosion(ExplosionEvent.Detonate event) {
        Explosion explosion = event.getExplosion();
        // The first accessor is preferred, and the second is used only when the first returns
        // null.
        Entity attacker = explosion.m_252906_() != null ? explosion.m_252906_() : explosion.m_253049_();
        // Only the block list is cleared, so the explosion still happens and its affected entities
        // are left unchanged.
        if (!allowed(event.getLevel(), attacker)) event.getAffectedBlocks().clear();
    }

    private TerrainGuard117() {}
}
