/*
 * Halves damage whose source can be traced to a gifted crew caster: a `Mob` that is fed and holds
 * a captain UUID. Provenance comes from several places. Persistent marks are stamped on entities
 * that join a level while a caster's scope is current or whose ancestry resolves to one. A
 * thread-local `CONTEXT` scope is opened around ticking a gifted or marked entity. Expiring leases
 * are stored on targets for poison, wither and fire, and an `EFFECT` scope is opened while a
 * leased effect ticks. `damage` folds all these proofs into `CrewFruitRule19537`. `tick` opens the
 * Egghead scope first and runs the scoped tick inside it.
 */
package com.obtevan.demoniclegends.crewfruit19537;

import com.obtevan.demoniclegends.fruits.CrewFruitCombat;
import com.obtevan.demoniclegends.races1960.EggheadDamage;
import com.obtevan.demoniclegends.update19852.Debris112;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class CrewFruitDamage19537 {
   /**
    * `MARK` and `CASTER` are written into the persistent data of spawned entities; `CAPTAIN` is
    * only read, from the caster.
    */
   public static final String MARK = "CrewFruitHalf19537", CASTER = "CrewFruitCaster19537";
   public static final String CAPTAIN = "NewEraFruitCaptain190";

   /** Caster and, if known, its captain. */
   private record Stamp(UUID caster, UUID captain) {
   }

   /**
    * Holds a supplier rather than a value, so `marked` and `gift` re-read the target's data on
    * every `current()` call.
    */
   private static final FruitScope19537<Stamp> CONTEXT = new FruitScope19537<>();

   /**
    * Null yields false. All three of mob, fed and a stored captain UUID are required.
    */
   public static boolean gifted(Entity e) {
      return e != null && CrewFruitRule19537.eligible(e instanceof Mob, CrewFruitCombat.fed(e),
            e.getPersistentData().m_128403_(CAPTAIN));
   }

   private static boolean fruitActive(Entity caster) {
      CompoundTag t = caster.getPersistentData();
      return t.m_128471_("CrewFruitCasting190") || t.m_128441_("CrewFruitOriginal190");
   }

   /**
    * `forceActive` skips the casting/original check; `open` passes it through from
    * `grantCurrentContext`.
    */
   private static Stamp gift(Entity caster, boolean forceActive) {
      return gifted(caster) && (forceActive || fruitActive(caster))
            ? new Stamp(caster.m_20148_(), caster.getPersistentData().m_128342_(CAPTAIN)) : null;
   }

   /**
    * A mark needs both the flag and a caster UUID; the captain part is optional and left null when
    * absent.
    */
   private static Stamp marked(Entity e) {
      if (e == null) return null;
      CompoundTag t = e.getPersistentData();
      return t.m_128471_(MARK) && t.m_128403_(CASTER)
            ? new Stamp(t.m_128342_(CASTER),
                  t.m_128403_("CrewFruitCaptain19537") ? t.m_128342_("CrewFruitCaptain19537") : null) : null;
   }

   /**
    * Walks up to six ancestors through `parent`, stopping at a repeated UUID. Each ancestor's mark
    * is preferred over its live gift, and the gift check here never forces activity.
    */
   private static Stamp origin(Entity source) {
      return FruitOrigin19537.resolve(source, Entity::m_20148_, CrewFruitDamage19537::marked,
            e -> gift(e, false), CrewFruitDamage19537::parent);
   }

   /**
    * Projectile owners and ownable owners come first; the level lookup runs only on a
    * `ServerLevel`.
    */
   private static Entity parent(Entity e) {
      Entity parent = e instanceof Projectile p ? p.m_19749_()
            : e instanceof OwnableEntity o ? o.m_269323_() : null;
      if (parent == null && e.m_9236_() instanceof ServerLevel level) {
         UUID stored = ownerId(e);
         if (stored != null) {
            // Fall back to the owner UUID kept in the entity's data.
            parent = level.m_8791_(stored);
         }
      }
      return parent;
   }

   /**
    * Checked in order: a UUID under OWNER_UUID, then NightmareOwner, then OWNER_UUID stored as
    * text. Malformed text is ignored, and the entity's own owner id is the last resort.
    */
   private static UUID ownerId(Entity e) {
      CompoundTag data = e.getPersistentData();
      if (data.m_128403_("OWNER_UUID")) return data.m_128342_("OWNER_UUID");
      if (data.m_128403_("NightmareOwner")) return data.m_128342_("NightmareOwner");
      String text = data.m_128461_("OWNER_UUID");
      if (!text.isEmpty()) try { return UUID.fromString(text); } catch (IllegalArgumentException ignored) {}
      return e instanceof OwnableEntity o ? o.m_21805_() : null;
   }

   /**
    * A null target enters a null supplier, which clears the scope until closed.
    */
   public static FruitScope19537<?>.Scope open(Entity target, boolean grantCurrentContext) {
      return CONTEXT.enter(target == null ? null : () -> {
         Stamp direct = marked(target);
         // An explicit mark wins over a live gift.
         return direct != null ? direct : gift(target, grantCurrentContext);
      });
   }

   /** Ticks the entity inside its own origin scope, or with the current scope cleared
    *  when the entity has neither a gift nor a mark. */
   public static void tickBeforeRaces1960(Entity target, boolean firstTick) {
      // Entities with neither gift nor mark are ticked with the scope cleared, so they do not
      // inherit an outer caster. The plain branches avoid creating a scope when none is active.
      if (gifted(target) || marked(target) != null) {
         try (FruitScope19537.Scope scope = open(target, false)) {
            if (firstTick) target.m_6083_(); else target.m_8119_();
         }
      } else if (CONTEXT.current() != null) {
         try (FruitScope19537.Scope scope = CONTEXT.enter(null)) {
            if (firstTick) target.m_6083_(); else target.m_8119_();
         }
      } else if (firstTick) target.m_6083_();
      else target.m_8119_();
   }

   /**
    * LOWEST priority lets this see cancellations made by other handlers. It skips levels with
    * `f_46443_` set, already-marked entities and players.
    */
   @SubscribeEvent(priority = EventPriority.LOWEST)
   public static void spawn(EntityJoinLevelEvent event) {
      Entity e = event.getEntity();
      if (event.isCanceled() || e.m_9236_().f_46443_ || marked(e) != null || e instanceof Player) return;
      Stamp origin = origin(e), context = CONTEXT.current();
      // A current scope wins over resolved ancestry, so an entity created during a caster's scoped
      // tick takes that caster.
      Stamp stamp = context != null ? context : origin;
      // The caster is never marked as its own product.
      if (stamp == null || e.m_20148_().equals(stamp.caster)) return;
      // A living entity without its own origin is only marked when the caster owns it.
      if (e instanceof LivingEntity && origin == null && !stamp.caster.equals(ownerId(e))) return;
      CompoundTag t = e.getPersistentData();
      // Once written, the mark lets `marked` find the caster later even if the ancestry chain is
      // gone.
      t.m_128379_(MARK, true);
      t.m_128362_(CASTER, stamp.caster);
      if (stamp.captain != null) t.m_128362_("CrewFruitCaptain19537", stamp.captain);
   }

   /**
    * True for the caster itself, its captain, or anything whose origin resolves to the same
    * caster.
    */
   private static boolean matches(Stamp stamp, Entity e) {
      if (stamp == null || e == null) return false;
      UUID id = e.m_20148_();
      if (id.equals(stamp.caster) || id.equals(stamp.captain)) return true;
      Stamp origin = origin(e);
      return origin != null && origin.caster.equals(stamp.caster);
   }

   // Expiring provenance for effects and fire whose source is not passed on every tick.
   private static CompoundTag lease(Stamp stamp, long until) {
      CompoundTag t = new CompoundTag();
      t.m_128362_(CASTER, stamp.caster);
      if (stamp.captain != null) t.m_128362_("Captain", stamp.captain);
      t.m_128356_("Until", until);
      return t;
   }

   /**
    * The source's own origin comes first; the scope is used only for a null source or one that
    * matches it. A stamp naming the target as caster yields null, so self-inflicted status is not
    * leased.
    */
   private static Stamp statusOrigin(Entity target, Entity source) {
      Stamp stamp = origin(source);
      Stamp context = CONTEXT.current();
      if (stamp == null && context != null
            && (source == null || matches(context, source))) stamp = context;
      return stamp == null || target.m_20148_().equals(stamp.caster) ? null : stamp;
   }

   /**
    * Valid while `Until` is at or after the level's current `m_46467_` value; an empty compound
    * has no caster and yields null.
    */
   private static Stamp lease(Entity target, String key) {
      CompoundTag t = target.getPersistentData().m_128469_(key);
      return t.m_128403_(CASTER) && t.m_128454_("Until") >= target.m_9236_().m_46467_()
            ? new Stamp(t.m_128342_(CASTER), t.m_128403_("Captain") ? t.m_128342_("Captain") : null) : null;
   }

   /**
    * Only poison and wither get a key, for example "CrewFruitDoT19537:minecraft:poison".
    * Unregistered effects yield null.
    */
   private static String effectKey(MobEffectInstance instance) {
      ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(instance.m_19544_());
      if (id == null) return null;
      String raw = id.toString();
      return raw.equals("minecraft:poison") || raw.equals("minecraft:wither")
            ? "CrewFruitDoT19537:" + raw : null;
   }

   /** Writes or clears the caster lease for an accepted poison or wither effect. */
   public static void effectAdded(LivingEntity target, MobEffectInstance instance, Entity source, boolean accepted) {
      if (!accepted || target.m_9236_().f_46443_) return;
      String key = effectKey(instance);
      if (key == null) return;
      Stamp stamp = statusOrigin(target, source);
      CompoundTag t = target.getPersistentData();
      // With no origin the old lease is removed, so an earlier caster does not outlive a new
      // application. Duration 100 at time 2000 gives `Until` 2100; a negative duration never
      // expires.
      if (stamp == null) t.m_128473_(key);
      else t.m_128365_(key, lease(stamp, instance.m_19557_() < 0
            ? Long.MAX_VALUE : target.m_9236_().m_46467_() + instance.m_19557_()));
   }

   /** Applies the effect inside a scope naming the victim while a live DoT lease exists. */
   public static void effectTick(MobEffectInstance instance, LivingEntity target) {
      String key = effectKey(instance);
      Stamp stamp = key == null ? null : lease(target, key);
      // Fast path with nothing to add or clear. Otherwise a null stamp still enters a cleared
      // scope, so an outer victim's hit does not leak into this tick.
      if (stamp == null && EFFECT.current() == null) { instance.m_19550_(target); return; }
      try (FruitScope19537.Scope scope = EFFECT.enter(stamp == null ? null
            : () -> new EffectHit(target.m_20148_(), stamp))) {
         instance.m_19550_(target);
      }
   }

   private record EffectHit(UUID victim, Stamp origin) { }
   private static final FruitScope19537<EffectHit> EFFECT = new FruitScope19537<>();

   /** Writes a fire lease for the remaining fire ticks, or clears it without an origin. */
   public static void ignited(Entity target) {
      // The Egghead hook runs before the client-side check, so it sees every call.
      EggheadDamage.ignited(target);
      if (target.m_9236_().f_46443_) return;
      Stamp stamp = statusOrigin(target, null);
      CompoundTag t = target.getPersistentData();
      // Clears the lease when there is no origin or the remaining fire ticks are zero or less.
      if (stamp == null || target.m_20094_() <= 0) t.m_128473_("CrewFruitFire19537");
      else t.m_128365_("CrewFruitFire19537",
            lease(stamp, target.m_9236_().m_46467_() + target.m_20094_()));
   }

   public static void extinguished(Entity target) {
      EggheadDamage.extinguished(target);
      target.getPersistentData().m_128473_("CrewFruitFire19537");
   }

   public static float damage(LivingEntity victim, DamageSource source, float amount) {
      // Non-positive amounts, null sources and levels with `f_46443_` set pass through unchanged.
      if (victim.m_9236_().f_46443_ || amount <= 0f || source == null) return amount;
      Entity direct = source.m_7640_(), indirect = source.m_7639_();
      boolean half = marked(direct) != null || marked(indirect) != null;
      boolean originEligible = origin(direct) != null || origin(indirect) != null;
      Stamp context = CONTEXT.current();
      boolean contextDirect = context != null && (matches(context, direct) || matches(context, indirect));
      // Sourceless explosion damage counts for the scoped caster unless the victim is that caster.
      if (!contextDirect && context != null && direct == null && indirect == null
            && !victim.m_20148_().equals(context.caster)) {
         String id = source.m_19385_();
         contextDirect = id.equals("explosion") || id.equals("explosion.player");
      }
      // Sourceless damage counts when a scoped effect tick or a live fire lease proves the caster.
      EffectHit scoped = EFFECT.current();
      boolean proven = direct == null && indirect == null
            && ((scoped != null && scoped.victim.equals(victim.m_20148_()))
            || (source.m_19385_().equals("onFire") && victim.m_20094_() > 0
            && lease(victim, "CrewFruitFire19537") != null));
      // Any single proof halves the damage, so 10 becomes 5.
      return CrewFruitRule19537.amount(amount, CrewFruitRule19537.reduce(half, originEligible, contextDirect || proven));
   }

   private CrewFruitDamage19537() {}

   public static void tick(Entity entity, boolean first) {
      // When `Debris112.tick` returns false the entity is not ticked at all.
      if (!Debris112.tick(entity)) return;
      EggheadDamage.Scope egghead = EggheadDamage.open(entity);
      // The `finally` closes the Egghead scope even if ticking throws.
      try {
         tickBeforeRaces1960(entity, first);
      } finally {
         egghead.close();
      }
   }
}
