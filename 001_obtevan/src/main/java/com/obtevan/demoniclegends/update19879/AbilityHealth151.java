/*
 * Gives ability entities a breakable health pool on the server. AbilityActor151 implementors store
 * their own values: a negative hp means "use the maximum", and a maximum of zero or less falls
 * back to the AbilityPolicy151 table keyed by simple class name. Thorn types report their own
 * health, and other living entities use their vanilla values. hurt resolves the real attacker
 * through projectile and actor owners, ignores owner and ally damage, and breaks the actor when it
 * reaches 0. save and load carry the values through entity NBT.
 */
package com.obtevan.demoniclegends.update19879;

import com.obtevan.demoniclegends.LegendDamage;
import com.obtevan.demoniclegends.nightmares.NightmareEntity;
import com.obtevan.demoniclegends.susano19524.SusanoShell19524;
import com.obtevan.demoniclegends.thorns.ThornEffect;
import com.obtevan.demoniclegends.thorns.ThornNeedle;
import com.obtevan.demoniclegends.update19848.RootEntity108;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid="demoniclegends")
public final class AbilityHealth151 {
private AbilityHealth151() {}
private static final String HP = "NewEraAbilityHealth151", MAX = "NewEraAbilityMaximum151", OWNER = "NewEraAbilityOwner151";
/**
 * Precondition: the entity must implement AbilityActor151, or the cast throws.
 */
public static float fallback(Entity entity) { return AbilityPolicy151.maximum(entity.getClass().getSimpleName(), ((AbilityActor151)entity).newera$variant151()); }
public static float maximum(Entity entity) { if (entity instanceof AbilityActor151 actor) return actor.newera$max151() > 0 ? actor.newera$max151() : fallback(entity); if (entity instanceof ThornNeedle) return 12; if (entity instanceof ThornEffect effect) return ThornEffect.maxHealth(effect.mode()); return entity instanceof LivingEntity living ? living.m_21233_() : 0; }
/**
 * Exactly 0 counts as depleted; only negative values mean "not yet set".
 */
public static float health(Entity entity) { if (entity instanceof AbilityActor151 actor) return actor.newera$hp151() >= 0 ? actor.newera$hp151() : maximum(entity); if (entity instanceof ThornNeedle needle) return needle.health(); if (entity instanceof ThornEffect effect) return effect.health(); return entity instanceof LivingEntity living ? living.m_21223_() : 0; }
public static boolean ability(Entity entity) { return entity instanceof AbilityActor151 || entity instanceof ThornNeedle || entity instanceof ThornEffect || entity instanceof RootEntity108 || entity instanceof SusanoShell19524 || entity instanceof NightmareEntity; }
/**
 * Fills an unset maximum once, on the server, setting health to full; entities that already have a
 * maximum are left alone.
 */
public static void initialize(Entity entity) { if (!(entity instanceof AbilityActor151 actor) || entity.m_9236_().f_46443_ || actor.newera$max151() > 0) return; float max = fallback(entity); actor.newera$set151(max, max); }
@SubscribeEvent public static void join(EntityJoinLevelEvent event) { if (!event.getLevel().f_46443_) initialize(event.getEntity()); }
/**
 * Returns false when the entity is removed or was just broken; when the level's f_46443_ is set it
 * returns true without checking health.
 */
public static boolean tick(Entity entity) {
    if (entity.m_213877_()) return false;
    if (entity.m_9236_().f_46443_) return true;
    initialize(entity);
    // Reaching here with health at or below 0 requires an AbilityActor151, because of the cast.
    if (health(entity) <= 0) { ((AbilityActor151)entity).newera$break151(); return false; }
    return true;
}
public static boolean pickable(Entity entity) { return !entity.m_213877_() && health(entity) > 0; }

public static Entity resolve(Entity carrier, UUID id) { return id == null || !(carrier.m_9236_() instanceof ServerLevel level) ? null : level.m_8791_(id); }
/**
 * Tries the keys in order; each key is read either through m_128403_ and m_128342_ or, for a
 * string tag (type 8), parsed as a UUID. A malformed string is skipped, and the first key that
 * resolves to a loaded entity wins.
 */
public static Entity fallbackOwner(Entity entity) { CompoundTag data = entity.getPersistentData(); for (String key : new String[]{OWNER, "OWNER_UUID", "Owner", "Caster", "owner"}) { UUID id = null; if (data.m_128403_(key)) id = data.m_128342_(key); else if (data.m_128425_(key, 8)) { try { id = UUID.fromString(data.m_128461_(key)); } catch (IllegalArgumentException ignored) {} } Entity owner = resolve(entity, id); if (owner != null) return owner; } return null; }
public static void tagOwner(Entity entity, LivingEntity owner) { if (entity != null && owner != null) entity.getPersistentData().m_128362_(OWNER, owner.m_20148_()); }
/**
 * Walks at most four owner links and stops on null or a self-reference. For example, a projectile
 * fired by an actor owned by a player resolves projectile → actor → player.
 */
public static Entity attacker(DamageSource source) { Entity current = source.m_7639_(); if (current == null) current = source.m_7640_(); for (int i = 0; i < 4; i++) { Entity parent = current instanceof Projectile projectile ? projectile.m_19749_() : current instanceof AbilityActor151 actor ? actor.newera$owner151() : null; if (parent == null || parent == current) return current; current = parent; } return current; }

public static boolean hurt(Entity target, DamageSource source, float amount) {
if (target.m_9236_().f_46443_ || target.m_213877_() || source == null || !AbilityPolicy151.damage(amount) || !(target instanceof AbilityActor151 actor)) return false;
Entity owner = actor.newera$owner151(), attacker = attacker(source);
if (owner == null) owner = fallbackOwner(target);
// No damage is taken from the owner or from anyone LegendDamage treats as the owner's ally.
if (owner != null && (owner == attacker || (owner instanceof LivingEntity oa && attacker instanceof LivingEntity aa && LegendDamage.ally(oa, aa)))) return false;
// Initializes first so an unset pool is full; an actor already at 0 absorbs nothing.
initialize(target); if (actor.newera$hp151() <= 0) return false;
// With hp 60 and amount 75, remaining is 0, so the actor breaks.
float remaining = AbilityPolicy151.remaining(actor.newera$hp151(), amount);
actor.newera$set151(remaining, actor.newera$max151());
if (remaining <= 0) actor.newera$break151();
return true;
}

public static void save(Entity entity, CompoundTag tag) { if (!(entity instanceof AbilityActor151)) return; initialize(entity); tag.m_128350_(HP, health(entity)); tag.m_128350_(MAX, maximum(entity)); }
/**
 * Only reads tags that contain a maximum; a missing hp loads as full, and both values pass through
 * the policy clamps.
 */
public static void load(Entity entity, CompoundTag tag) { if (!(entity instanceof AbilityActor151 actor) || !tag.m_128441_(MAX)) return; float max = AbilityPolicy151.storedMaximum(tag.m_128457_(MAX), fallback(entity)); actor.newera$set151(tag.m_128441_(HP) ? AbilityPolicy151.storedHealth(tag.m_128457_(HP), max) : max, max); }
}
