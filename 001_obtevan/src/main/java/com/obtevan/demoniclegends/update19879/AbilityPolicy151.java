/*
 * Holds the health numbers and input sanitizers for ability entities: per-type maximums, cast
 * maximums, clamps for values loaded from NBT, the damage-amount check, and the namespace check
 * that identifies Rocks entities.
 */
package com.obtevan.demoniclegends.update19879;

import java.util.Map;
import java.util.Set;

public final class AbilityPolicy151 {
private AbilityPolicy151() {}
private static final Set<String> ROCKS = Set.of("rocks","rocks_demonic","demonic_rocks","rocks_d_xebec","xebec");
public static final Map<String, Float> HEALTH = Map.ofEntries(Map.entry("ConversionPentagram",180F),Map.entry("ShotgunPentagram",100F),Map.entry("MarsMouthBeam",120F),Map.entry("ImuRitual",150F),Map.entry("NightmareWave",80F),Map.entry("PentagramShell",60F),Map.entry("EnergyBeam",100F),Map.entry("GuardianHalo",200F),Map.entry("NidhoggBlast",140F),Map.entry("RagnirBeam",140F),Map.entry("OmenCulverinEntity",100F),Map.entry("ConquerorWave",100F),Map.entry("NightmarePortal",200F),Map.entry("ZazaWaterBeam",160F),Map.entry("IcePrison",120F),Map.entry("DemonicOrbEntity",80F),Map.entry("MorningStarEntity",200F),Map.entry("NemesisEntity",240F),Map.entry("ShadowSwordEntity",100F),Map.entry("BlackMambaEntity",180F),Map.entry("JetCulverinEntity",100F),Map.entry("KongFistEntity",100F),Map.entry("KongGunEntity",140F),Map.entry("PythonEntity",120F),Map.entry("ScrambleHead",120F),Map.entry("KidConstruct",200F),Map.entry("MagnetShot",40F),Map.entry("CombatEffect19526",100F),Map.entry("BarrageFistEntity",80F),Map.entry("FuwaEffectEntity19533",150F),Map.entry("AbyssConstruct19536",200F),Map.entry("WindTornado",120F),Map.entry("VenomEffect",100F),Map.entry("KrakenArmsEntity",180F));
/**
 * KidConstruct variants 1 and 3 get 300; any type missing from HEALTH gets 100.
 */
public static float maximum(String type, int variant) { return type.equals("KidConstruct") && (variant == 1 || variant == 3) ? 300F : HEALTH.getOrDefault(type, 100F); }
/**
 * Any nonzero mode gives 150; otherwise moves 30 and 31 give 300, 29 gives 150, 24 gives 180, and
 * all others give 120.
 */
public static float castMaximum(int mode, int move) { return mode != 0 ? 150F : move == 30 || move == 31 ? 300F : move == 29 ? 150F : move == 24 ? 180F : 120F; }
/**
 * NaN, infinite, zero and negative values use the fallback; valid values are capped at 100000.
 */
public static float storedMaximum(float value, float fallback) { return Float.isFinite(value) && value > 0 ? Math.min(100_000F, value) : fallback; }
/**
 * A non-finite value, even negative infinity, becomes full health; finite values are clamped to
 * 0..maximum.
 */
public static float storedHealth(float value, float maximum) { return Float.isFinite(value) ? Math.max(0, Math.min(maximum, value)) : maximum; }
public static boolean damage(float amount) { return Float.isFinite(amount) && amount > 0; }
/**
 * Rejected amounts leave health unchanged; otherwise health never drops below 0, so 30 minus 50
 * gives 0.
 */
public static float remaining(float health, float amount) { return damage(amount) ? Math.max(0, health - amount) : health; }
public static boolean rocks(String namespace, String path) { return namespace.equals("demoniclegends") && ROCKS.contains(path); }
}
