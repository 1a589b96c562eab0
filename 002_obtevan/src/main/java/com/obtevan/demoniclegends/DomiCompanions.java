/*
 * Keeps mobs tagged with a DomiReversiCaster id fighting for, and trailing, the entity that id
 * resolves to. combat records each damaging hit in THREATS in both directions. enemy picks a foe
 * from the caster's target or a remembered threat. target vetoes any other choice. tickLegacy
 * applies that enemy every tenth tick, or walks the mob back toward its caster when there is none.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.upgrade.IcePrison;
import com.obtevan.neronaimu.ImuEntity;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class DomiCompanions {
  private record Threat(WeakReference<LivingEntity> enemy, long expires) {}
  /**
   * Weak keys let an entry go once its entity is unreferenced elsewhere; each new hit overwrites
   * the prior threat for both parties.
   */
  private static final Map<LivingEntity, Threat> THREATS = new WeakHashMap<>();

  public static boolean owned(Entity entity) {
    return entity != null
        && entity.getPersistentData().m_128471_("DomiReversiDemon")
        && entity.getPersistentData().m_128403_("DomiReversiCaster");
  }

  public static boolean sameCaster(Entity a, Entity b) {
    return owned(a) && owned(b) && a.getPersistentData().m_128342_("DomiReversiCaster")
        .equals(b.getPersistentData().m_128342_("DomiReversiCaster"));
  }

  /**
   * Maps an ImuEntity or LegendEntity avatar to its avatarOwner, so threats and ownership count
   * against the controlling entity; a non-living entity or null gives null.
   */
  private static LivingEntity real(Entity entity) {
    if (entity instanceof ImuEntity imu && imu.avatarOwner() != null) return imu.avatarOwner();
    if (entity instanceof LegendEntity legend && legend.avatarOwner() != null) return legend.avatarOwner();
    return entity instanceof LivingEntity living ? living : null;
  }

  public static LivingEntity caster(Mob mob) {
    return owned(mob) && mob.m_9236_() instanceof ServerLevel level
        ? real(FormSupport.resolve(level, mob.getPersistentData().m_128342_("DomiReversiCaster")))
        : null;
  }

  private static boolean valid(Mob demon, LivingEntity entity) {
    return entity != null && entity.m_6084_() && entity.m_9236_() == demon.m_9236_()
        && entity != demon && !DemonConversion.allied(demon, entity);
  }

  /**
   * Takes the first valid candidate in a fixed order: the owner's target (or a player's
   * FruitAbility avatar's target), then the owner's remembered threat, then the demon's own;
   * otherwise null.
   */
  public static LivingEntity enemy(Mob demon) {
    LivingEntity owner = caster(demon);
    if (owner == null || !owner.m_6084_()) return null;
    LivingEntity ownerTarget = owner instanceof Mob mob ? mob.m_5448_()
        : owner instanceof ServerPlayer player && FruitAbility.avatar(player) instanceof Mob avatar ? avatar.m_5448_() : null;
    if (valid(demon, ownerTarget)) return ownerTarget;
    var remembered = THREATS.get(owner);
    if (remembered != null && remembered.expires >= demon.m_9236_().m_46467_()
        && valid(demon, remembered.enemy.get())) return remembered.enemy.get();
    // Entries are dropped only when expired or when their foe is collected; an unexpired entry
    // whose foe is merely invalid, say now allied, is kept.
    if (remembered != null && (remembered.expires < demon.m_9236_().m_46467_() || remembered.enemy.get() == null)) THREATS.remove(owner);
    remembered = THREATS.get(demon);
    if (remembered != null && remembered.expires >= demon.m_9236_().m_46467_()
        && valid(demon, remembered.enemy.get())) return remembered.enemy.get();
    if (remembered != null && (remembered.expires < demon.m_9236_().m_46467_() || remembered.enemy.get() == null)) THREATS.remove(demon);
    return null;
  }

  @SubscribeEvent(priority = EventPriority.LOWEST)
  public static void combat(LivingHurtEvent event) {
    LivingEntity victim = real(event.getEntity());
    LivingEntity attacker = real(event.getSource().m_7639_());
    // Both sides pass through real first, so hurting an avatar records a threat against its owner;
    // zero damage, client levels and allied hits are ignored.
    if (event.getAmount() <= 0 || victim == null || attacker == null || victim.m_9236_().f_46443_
        || DemonConversion.allied(victim, attacker)) return;
    // A hit at m_46467_ 1000 is remembered through 1400 inclusive, since enemy compares with >=.
    long expires = victim.m_9236_().m_46467_() + 400L;
    THREATS.put(victim, new Threat(new WeakReference<>(attacker), expires));
    THREATS.put(attacker, new Threat(new WeakReference<>(victim), expires));
  }

  @SubscribeEvent(priority = EventPriority.LOWEST)
  public static void target(LivingChangeTargetEvent event) {
    if (!(event.getEntity() instanceof Mob demon)) return;
    var next = event.getNewTarget();
    // A null new target is always allowed; any other that differs from enemy is cancelled, so an
    // owned mob cannot choose its own fights.
    if (owned(demon) && next != null && next != enemy(demon)) event.setCanceled(true);
  }

public static void tickLegacy(LivingEvent.LivingTickEvent event) {
  if (!(event.getEntity() instanceof Mob demon)
      || !owned(demon)
      || demon.m_9236_().f_46443_
      || demon.f_19797_ % 10 != 0
      || !demon.m_6084_()
      || demon.m_21525_()
      || IcePrison.frozen(demon)) {
    return;
  }

  LivingEntity owner = caster(demon);
  if (owner == null || !owner.m_6084_()) {
    return;
  }

  LivingEntity enemy = enemy(demon);

  if (demon.m_5448_() != enemy) {
    demon.m_6710_(enemy);
  }

  // Caster follow only runs while there is no enemy.
  if (enemy != null) {
    return;
  }

  Vec3 ownerPos = owner.m_20182_();
  Vec3 demonPos = demon.m_20182_();
  Vec3 offset = ownerPos.m_82546_(demonPos);

  // Widths 6 and 4 give 5 + 3 = 8, while two widths of 0.6 give 3.6, raised to the floor of 6.
  double safeDistance = Math.max(
      6.0,
      (demon.m_20205_() + owner.m_20205_()) * 0.5 + 3.0
  );

  if (offset.m_82553_() <= safeDistance) {
    demon.m_21573_().m_26573_();
    return;
  }

  // Aims 2 blocks past the stop radius, capped at 24: distance 20 with radius 6 gives a step of
  // 16, distance 100 gives 24.
  double step = Math.min(24.0, offset.m_82553_() - safeDistance + 2.0);
  Vec3 destination = demonPos.m_82549_(
      offset.m_82541_().m_82490_(step)
  );

  BlockPos blockPos = BlockPos.m_274561_(
      destination.f_82479_,
      destination.f_82480_,
      destination.f_82481_
  );

  // Only path to loaded chunks.
  if (demon.m_9236_().m_46805_(blockPos)) {
    demon.m_21573_().m_26519_(
        destination.f_82479_,
        destination.f_82480_,
        destination.f_82481_,
        1.25
    );
  }
}
}
