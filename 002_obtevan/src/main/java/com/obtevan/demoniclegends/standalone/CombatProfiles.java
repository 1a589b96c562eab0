/*
 * A static registry of per-type profiles, filled once when the class loads and keyed by the string
 * from EntityType.m_20613_(type).m_135815_(). Ten humanoid ids share one biped profile and differ
 * only by faction policy. killingham differs by its run animation, and six beast entries go
 * through the beast helper with animal combat on. Lookup methods turn a type into that same key,
 * and getCombatParams hands out a fresh four-value array on each call.
 */
package com.obtevan.demoniclegends.standalone;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.EntityType;

/**
 * Maps model entity ids to their rig/animation layout and faction policy.
 */
public final class CombatProfiles {
    public enum Body { HUMANOID, BEAST, FLYER }

    /**
     * Every entry registered here has maxHealth 0.0 and null attackAnimation and
     * attackFallbackAnimation.
     */
    public record Profile(String model, Body body, String rig, String idleAnimation,
            String walkAnimation, String sprintAnimation, String attackAnimation,
            boolean humanoidCombat, String attackFallbackAnimation, boolean animalCombat,
            double maxHealth, ModelFactions.Policy factionPolicy) {
        public String id() { return model; }
        /** The rig's shared animation file under minepiece:animations. */
        public String animationSet() { return rig; }
        /** Follows the entity's procedure animations, guard and head look. */
        public boolean scripted() { return humanoidCombat; }
    }

    /**
     * ALIASES is empty and immutable.
     */
    public static final Map<String, List<String>> ALIASES = Map.of();

    /**
     * D refers to this same array instance, so a write through either name changes both.
     * getCombatParams returns clones of it rather than the array itself.
     */
    public static final double[] DEFAULT_COMBAT_PARAMS = {29.0, 3.0, 9.0, 9.0};

    /**
     * The same shared default under the short name the Saturn and elder callers use.
     */
    public static final double[] D = DEFAULT_COMBAT_PARAMS;

    private static final Map<String, Profile> PROFILES = new LinkedHashMap<>();

    static {
        for (String id : List.of("sommers", "ju_peter", "marcus_mars", "warcury", "saturn",
                "dragon", "garling", "vegapunk_steve", "harald", "iron_giant")) {
            // Faction by id: dragon is REVOLUTIONARY, vegapunk_steve is PEACEFUL and every other
            // id is MARINE.
            PROFILES.put(id, new Profile(id, Body.HUMANOID, "biped", "idle", "walk", "sprint",
                    null, true, null, false, 0.0,
                    id.equals("dragon") ? ModelFactions.Policy.REVOLUTIONARY
                            : id.equals("vegapunk_steve") ? ModelFactions.Policy.PEACEFUL
                            : ModelFactions.Policy.MARINE));
        }
        PROFILES.put("killingham", new Profile("killingham", Body.HUMANOID, "biped", "idle",
                "walk", "run", null, true, null, false, 0.0, ModelFactions.Policy.MARINE));

        beast("kirin_form", Body.BEAST, "idle", "walk", "run", ModelFactions.Policy.MASTER);
        beast("cerberus", Body.BEAST, "idle", "walk", "run", ModelFactions.Policy.MARINE);
        beast("ragnir", Body.BEAST, "idle", "walk", "run", ModelFactions.Policy.PIRATE);
        beast("ju_peter_beast", Body.BEAST, "idle", "walk", "run", ModelFactions.Policy.MARINE);
        beast("marcus_mars_beast", Body.FLYER, "hover", "glide", "flight", ModelFactions.Policy.MARINE);
        // warcury_beast has a null idle animation, and marcus_mars_beast is the only FLYER entry.
        beast("warcury_beast", Body.BEAST, null, "walk", "rushing_run", ModelFactions.Policy.MARINE);
    }

    private static void beast(String id, Body body, String idle, String walk,
            String sprint, ModelFactions.Policy policy) {
        // Every beast entry uses the biped rig and sets both humanoidCombat and animalCombat to
        // true.
        PROFILES.put(id, new Profile(id, body, "biped", idle, walk, sprint, null, true, null,
                true, 0.0, policy));
    }

    public static Profile getProfile(EntityType<?> type) {
        return PROFILES.get(net.minecraft.world.entity.EntityType.m_20613_(type).m_135815_());
    }

    public static String resolveModelId(String modelKey) {
        // kirin_form is the only remapped key and resolves to killingham, which also shares its
        // combat parameters below.
        if (modelKey.equals("kirin_form")) return "killingham";
        return modelKey;
    }

    public static String selectedModel(EntityType<?> type) {
        return resolveModelId(net.minecraft.world.entity.EntityType.m_20613_(type).m_135815_());
    }

    public static double[] getCombatParams(EntityType<?> type) {
        String modelId = net.minecraft.world.entity.EntityType.m_20613_(type).m_135815_();
        // The four values are passed on to SetStatusProcedure.
        if (modelId.equals("cerberus")) return new double[] {19.0, 3.0, 7.0, 7.0};
        if (modelId.equals("killingham") || modelId.equals("kirin_form")) {
            return new double[] {26.0, 3.0, 8.0, 8.0};
        }
        // Each call returns a new array, so a caller that edits its copy leaves the shared default
        // and other callers untouched.
        return DEFAULT_COMBAT_PARAMS.clone();
    }
}
