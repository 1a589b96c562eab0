/*
 * Server-side per-tick upkeep for ImuEntity, plus helpers for flight checks and for riding and
 * leaving a Nemesis. Private ImuEntity fields are reached by reflection and resolved once in
 * static initializers; class loading fails if a field is missing. tick grants a one-time health
 * boost to a non-avatar Imu and sets covenant flags and regeneration on the owner. It then syncs
 * the flight flag through FormSnapshot and hands off to NemesisSequence. mount records an avatar
 * owner's position, which returnPlayer later reads to teleport that player back.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.CombatFixes;
import com.obtevan.demoniclegends.FormSnapshot;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.MinePieceClips;
import com.obtevan.neronaimu.NemesisEntity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Imu-specific per-tick state, flight and Nemesis mounting helpers. */
public final class ImuCycle {
/**
 * Fixed modifier id; tick adds the modifier only once, guarded by the V18ImuDurability flag.
 */
private static final java.util.UUID DEFENCE = java.util.UUID.fromString("ff713b5d-2a18-491d-a007-180025000001");
  private static final java.util.Map<String, java.lang.reflect.Field> reflectedFields =
          new java.util.HashMap<>();
  static {
    try {
      // get and set accept only these three names; any other name ends in an
      // IllegalStateException.
      for (String n : java.util.List.of("giantTicks", "nextNemesisTick", "nemesisFired")) {
        java.lang.reflect.Field f = ImuEntity.class.getDeclaredField(n); f.setAccessible(true);
        reflectedFields.put(n, f);
      }
    } catch (Exception e) { throw new ExceptionInInitializerError(e); }
  }
  private static final java.lang.reflect.Field FLIGHT;
  static {
    // Holds a static data accessor, so it is read with get(null).
    try { FLIGHT = ImuEntity.class.getDeclaredField("V18_FLIGHT"); FLIGHT.setAccessible(true); }
    catch (Exception e) { throw new ExceptionInInitializerError(e); }
  }

  /** Imu flies when its player owner flies or its synced flight flag is set. */
  @SuppressWarnings("unchecked")
  public static boolean flight(ImuEntity e) {
    if (e.avatarOwner() instanceof net.minecraft.world.entity.player.Player player
            && playerFlight(player)) return true;
    // Reflection failures surface as IllegalStateException instead of a checked exception.
    try { return e.m_20088_().m_135370_((EntityDataAccessor<Boolean>) FLIGHT.get(null)); } catch (Exception ex) { throw new IllegalStateException(ex); }
  }

  public static boolean playerFlight(net.minecraft.world.entity.player.Player player) {
    // Sea weakness overrides every other flight source.
    if (SeaWeakness.blocked(player)) return false;
    // Counts as flight when the player is ability-flying, or is airborne with fly_effect and
    // either the PRESS_SPACE_AIR flag or levitation.
    return player.getAbilities().flying
            || (!player.onGround()
                    && player.hasEffect(com.obtevan.demoniclegends.MinePieceBridge.effect("fly_effect"))
                    && (player.getPersistentData().getBoolean("PRESS_SPACE_AIR")
                            || player.hasEffect(net.minecraft.world.effect.MobEffects.LEVITATION)));
  }

  private static int get(ImuEntity e, String n) {
    try { return reflectedFields.get(n).getInt(e); } catch (Exception ex) { throw new IllegalStateException(ex); }
  }
  private static void set(ImuEntity e, String n, int v) {
    try { reflectedFields.get(n).setInt(e, v); } catch (Exception ex) { throw new IllegalStateException(ex); }
  }

  public static void tick(ImuEntity e) {
    if (e.level().isClientSide() || !e.isAlive()) return;
    var d = e.getPersistentData();
    // Avatars never get the boost, and the flag keeps it to one application per entity.
    if (!e.avatar() && !d.getBoolean("V18ImuDurability")) {
      float ratio = e.getHealth() / e.getMaxHealth();
      /** Raise max health once and keep the current health ratio. */
      e.getAttribute(Attributes.MAX_HEALTH)
              .addPermanentModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                      DEFENCE, "Imu durability", .25, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.MULTIPLY_TOTAL));
      // Example: 300 of 400 health gives ratio 0.75; the 25% total modifier lifts the maximum to
      // 500, so health becomes 375.
      e.setHealth(e.getMaxHealth() * ratio);
      d.putBoolean("V18ImuDurability", true);
    }
    // Without an avatar owner, the Imu itself receives the covenant flags and regeneration.
    LivingEntity owner = e.avatarOwner() == null ? e : e.avatarOwner();
    owner.getPersistentData().putBoolean("DomiCovenant", true);
    owner.getPersistentData().putInt("ImuCovenantLevel", 4);
    if (!CombatFixes.locked(owner) && !SeaWeakness.blocked(owner)) {
      MobEffectInstance regen = owner.getEffect(MobEffects.REGENERATION);
      // The effect is renewed to 200 ticks whenever it is missing, has another amplifier, or has
      // under 100 ticks left, rather than on every tick.
      if (regen == null || regen.getAmplifier() != 8 || regen.getDuration() < 100) {
        owner.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200, 8, false, false));
      }
    }
    // A player owner decides by playerFlight, otherwise by fly_effect; sea weakness always clears
    // the flag.
    FormSnapshot.set(e, "V18_FLIGHT", (e.avatarOwner() instanceof net.minecraft.world.entity.player.Player player
            ? playerFlight(player) : e.hasEffect(MinePieceBridge.effect("fly_effect")))
            && !SeaWeakness.blocked(e));
    NemesisSequence.tick(e);
 }

  /** Mounts Imu's owner on `target`, recording an avatar owner's position to return to. */
  public static boolean mount(ImuEntity wheel, Entity target, boolean force) {
    LivingEntity owner = wheel.avatarOwner() == null ? wheel : wheel.avatarOwner();
    // A home position is recorded only for an avatar owner; returnPlayer reads these keys.
    if (owner != wheel) {
      net.minecraft.nbt.CompoundTag data = owner.getPersistentData();
      data.putDouble("NemesisHomeX", owner.getX());
      data.putDouble("NemesisHomeY", owner.getY());
      data.putDouble("NemesisHomeZ", owner.getZ());
    }
    boolean mounted = owner.startRiding(target, force);
    // Only avatar Imu keep count of successful mounts.
    if (mounted && wheel.avatar()) {
      wheel.getPersistentData().putInt("PlayerNemesisMounts",
              wheel.getPersistentData().getInt("PlayerNemesisMounts") + 1);
    }
    return mounted;
  }
  /** A Nemesis only accepts its caster or the caster's owner, and only while empty. */
  public static boolean passenger(NemesisEntity wheel, Entity passenger) {
    ImuEntity imu = wheel.caster();
    return imu != null && (passenger == imu || passenger == imu.avatarOwner())
            && wheel.m_20197_().isEmpty();
  }
  /** Dismounts the owning player and returns them to the recorded position. */
  public static void returnPlayer(NemesisEntity wheel) {
    ImuEntity imu = wheel.caster();
    // Acts only for a server player owner who is riding this exact wheel.
    if (imu == null || !(imu.avatarOwner() instanceof net.minecraft.server.level.ServerPlayer player)
            || player.getVehicle() != wheel) return;
    net.minecraft.nbt.CompoundTag data = player.getPersistentData();
    // Dismounting comes first so the teleport moves the player rather than the vehicle; rotation
    // is kept.
    player.stopRiding();
    player.connection.teleport(data.getDouble("NemesisHomeX"), data.getDouble("NemesisHomeY"),
            data.getDouble("NemesisHomeZ"), player.getYRot(), player.getXRot());
    player.fallDistance = 0;
  }
  /** True while the named clip is already playing and has not finished. */
  public static boolean repeatClip(ImuEntity imu, String name) {
    // The clip repeats only while the named clip is current and its time is below the clip's
    // length.
    return name.equals(imu.combatClip())
            && imu.combatTime(0.0f) < MinePieceClips.length(name);
  }
}
