/*
 * Connects legend entities to MinePiece combat procedures. Each procedure is found by reflection
 * under its class name in net.mcreator.minepiece.procedures and called through its static execute
 * method. A static initializer fills a shared map of clip lengths from a bundled JSON resource,
 * which hasClip and duration read. Tick methods run an AI procedure and then bump counters in the
 * entity's persistent data. attack and rogerTechnique first check busy, which looks up three
 * MinePiece effects in the Forge registry. applyBossBuffs passes status values to a procedure and
 * keeps strength, resistance and haki effects at exact amplifiers through ensureExact.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.kid.KidController;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public final class MinePieceBridge {
    /**
     * Strength amplifier for every profile except CERBERUS (19) and RAGNIR (26); it is also sent
     * to SetStatusProcedure as the status strength.
     */
    public static final int SHANKS_STRENGTH = 29;
    public static final int SHANKS_RESISTANCE = 3;
    /**
     * Lazy cache filled by invoke and keyed only by procedure name, so the signature given on the
     * first call for a name is the one that gets stored.
     */
    private static final Map<String, Method> METHODS = new HashMap<>();
    /**
     * Clip name mapped to the float value read from combat_clip_lengths.json; filled once during
     * class initialization.
     */
    private static final Map<String, Float> LENGTHS = new HashMap<>();

    static {
        // A missing resource makes requireNonNull throw a NullPointerException, and a non-numeric
        // entry makes getAsFloat throw. Neither is an IOException, but both still abort class
        // initialization.
        try (Reader r = new InputStreamReader(Objects.requireNonNull(
                MinePieceBridge.class.getResourceAsStream("/assets/demoniclegends/combat_clip_lengths.json")),
                StandardCharsets.UTF_8)) {
            JsonParser.parseReader(r).getAsJsonObject().entrySet()
                    .forEach(e -> LENGTHS.put(e.getKey(), e.getValue().getAsFloat()));
        } catch (IOException exception) {
            // Class initialization fails, so any later use of this class fails too instead of
            // running with an empty map.
            throw new ExceptionInInitializerError(exception);
        }
    }

    public static boolean hasClip(String clip) {
        return LENGTHS.containsKey(clip);
    }

    /**
     * Unknown clips fall back to 1.0 rather than failing; use hasClip to tell a real 1.0 from a
     * missing entry.
     */
    public static float duration(String clip) {
        return LENGTHS.getOrDefault(clip, 1.0F);
    }

    /** Resolves a MinePiece effect at runtime so a missing v14 effect fails with a clear error. */
    public static MobEffect effect(String id) {
        MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("minepiece", id));
        if (effect == null) {
            throw new IllegalStateException("MinePiece v14 effect is missing: " + id);
        }
        return effect;
    }

    /**
     * Looks up the procedure class by name and gets its execute method with the given parameter
     * types, then calls it with a null receiver. If the lookup fails, the exception is thrown
     * inside computeIfAbsent, so nothing is cached and the next call tries again.
     */
    private static Object invoke(String name, Class<?>[] signature, Object... args) {
        Method method = METHODS.computeIfAbsent(name, key -> {
            try {
                return Class.forName("net.mcreator.minepiece.procedures." + key).getMethod("execute", signature);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Missing MinePiece v14 procedure " + key, e);
            }
        });
        try {
            return method.invoke(null, args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("MinePiece combat failed: " + name, e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(name, e);
        }
    }

    /**
     * The procedure runs before the counter update, so a failing procedure leaves
     * MinePieceCombatTicks unchanged.
     */
    public static void activeTick(LegendEntity self) {
        invoke("AIActiveProcedure", new Class<?>[] {LevelAccessor.class, Entity.class}, self.m_9236_(), self);
        CompoundTag data = self.getPersistentData();
        data.m_128405_("MinePieceCombatTicks", data.m_128451_("MinePieceCombatTicks") + 1);
    }

    /**
     * Reapplies boss buffs on every giant tick, then advances both the giant-specific counter and
     * the shared combat counter.
     */
    public static void giantTick(LegendEntity self) {
        invoke("AIDorryBrogyProcedure", new Class<?>[] {LevelAccessor.class, Entity.class}, self.m_9236_(), self);
        applyBossBuffs(self);
        CompoundTag data = self.getPersistentData();
        data.m_128405_("MinePieceGiantAITicks", data.m_128451_("MinePieceGiantAITicks") + 1);
        data.m_128405_("MinePieceCombatTicks", data.m_128451_("MinePieceCombatTicks") + 1);
    }

    /**
     * The procedure result is unboxed directly; a null or non-Boolean return fails here with an
     * exception.
     */
    public static boolean giantCanPursue(LegendEntity self) {
        return (Boolean) invoke("LogicAttackTargetProcedure", new Class<?>[] {Entity.class}, self);
    }

    public static boolean movementUnlocked(LegendEntity self) {
        return (Boolean) invoke("LogicLockProcedure", new Class<?>[] {Entity.class}, self);
    }

    public static double giantDistance(LegendEntity self) {
        return (Double) invoke("GetDistanceProcedure", new Class<?>[] {Entity.class}, self);
    }
        /**
         * Returns false without calling any procedure when a kid controller is active or the
         * entity is busy. busy has already ruled out the skill effect, so finding it after
         * CalculateAttackProcedure means this call started an attack, and only then is the counter
         * bumped.
         */
        public static boolean attack(LegendEntity self) {
        if (KidController.active(self)) {
            return false;
        }
        if (busy(self)) {
            return false;
        }
        invoke("CalculateAttackProcedure", new Class<?>[] {LevelAccessor.class, Entity.class}, self.m_9236_(), self);
        boolean started = self.m_21023_(effect("skill"));
        if (started) {
            CompoundTag data = self.getPersistentData();
            data.m_128405_("MinePieceBasicAttacks", data.m_128451_("MinePieceBasicAttacks") + 1);
        }
        return started;
    }

    public static boolean canContact(LegendEntity self, LivingEntity target) {
        return (Boolean) invoke("LogicAttackProcedure", new Class<?>[] {LevelAccessor.class, Entity.class, Entity.class}, self.m_9236_(), self, target);
    }

    /** Runs the range attack at the target's center with fixed contact values, then restores the previous data. */
    public static void giantContact(LegendEntity self, LivingEntity target) {
        CompoundTag data = self.getPersistentData();
        // Each existing value is copied into previous, so the finally block restores the original
        // tags, or removes keys that were absent, even when the procedure throws.
        String[] keys = {"Damage", "Range", "attack", "effect", "knockback", "projectile_type"};
        Map<String, Tag> previous = new HashMap<>();
        for (String key : keys) {
            if (data.m_128441_(key)) {
                previous.put(key, data.m_128423_(key).m_6426_());
            }
        }
        try {
            data.m_128347_("Damage", 9.0);
            data.m_128347_("Range", 12.0);
            data.m_128379_("attack", true);
            data.m_128347_("effect", 5.0);
            data.m_128347_("knockback", 0.25);
            data.m_128347_("projectile_type", 1.0);
            // Aims at the centre of the target's bounding box rather than its feet.
            Vec3 center = target.m_20191_().m_82399_();
            invoke("RangeAttackProcedure",
                    new Class<?>[] {LevelAccessor.class, double.class, double.class, double.class, Entity.class},
                    self.m_9236_(), center.f_82479_, center.f_82480_, center.f_82481_, self);
            // Counted only when the procedure returns normally; this key is not in keys, so the
            // restore step leaves it untouched.
            data.m_128405_("GiantContactCorrections", data.m_128451_("GiantContactCorrections") + 1);
        } finally {
            for (String key : keys) {
                if (previous.containsKey(key)) {
                    data.m_128365_(key, previous.get(key));
                } else {
                    data.m_128473_(key);
                }
            }
        }
    }

    /**
     * Does nothing while busy; otherwise it turns to face the current target, if there is one,
     * before the technique starts with fixed numeric arguments.
     */
    public static void rogerTechnique(LegendEntity self) {
        if (busy(self)) {
            return;
        }
        if (self.m_5448_() != null) {
            self.face(self.m_5448_());
        }
        invoke("StartTechniqueEntityProcedure",
                new Class<?>[] {LevelAccessor.class, Entity.class, double.class, double.class, double.class},
                self.m_9236_(), self, 1.0, 1665.0, 250.0);
        CompoundTag data = self.getPersistentData();
        data.m_128405_("RogerTechniques", data.m_128451_("RogerTechniques") + 1);
    }

    public static void aokijiTick(LegendEntity self) {
        invoke("AIAokijiProcedure", new Class<?>[] {LevelAccessor.class, Entity.class}, self.m_9236_(), self);
        CompoundTag data = self.getPersistentData();
        data.m_128405_("AokijiAITicks", data.m_128451_("AokijiAITicks") + 1);
    }

    /**
     * True if any one of the three effects is present; each call resolves all three through
     * effect, which throws if one is not registered.
     */
    public static boolean busy(LivingEntity self) {
        return self.m_21023_(effect("skill")) || self.m_21023_(effect("cooldown_time_combat"))
                || self.m_21023_(effect("stun"));
    }

    public static void applyHaki(LegendEntity self) {
        // hakiLevel 1 gives amplifier 0, and level 3 gives 2. CERBERUS receives two haki effects
        // and every other profile receives three.
        int amplifier = self.hakiLevel() - 1;
        for (String id : self.profile() == Profile.CERBERUS
                ? new String[] {"armament_haki", "observation_haki"}
                : new String[] {"armament_haki", "observation_haki", "sovereign_haki"}) {
            ensureExact(self, effect(id), amplifier);
        }
    }

    public static void applyBossBuffs(LegendEntity self) {
        int strength = self.profile() == Profile.CERBERUS ? 19
                : self.profile() == Profile.RAGNIR ? 26 : SHANKS_STRENGTH;
        // The last two arguments are hakiLevel minus 1, computed as doubles.
        invoke("SetStatusProcedure", new Class<?>[] {Entity.class, double.class, double.class, double.class, double.class},
                self, (double) strength, (double) SHANKS_RESISTANCE, self.hakiLevel() - 1.0, self.hakiLevel() - 1.0);
        ensureExact(self, MobEffects.f_19600_, strength);
        ensureExact(self, MobEffects.f_19606_, SHANKS_RESISTANCE);
        applyHaki(self);
    }

    /**
     * Keeps an existing instance only if its amplifier matches and more than 200 ticks remain. For
     * amplifier 28, 5000 ticks left keeps it, while 150 left or amplifier 27 replaces it. Removing
     * first stops the new instance from merging with the old one, and the new instance lasts
     * Integer.MAX_VALUE ticks.
     */
    private static void ensureExact(LivingEntity self, MobEffect effect, int amplifier) {
        MobEffectInstance current = self.m_21124_(effect);
        if (current != null && current.m_19564_() == amplifier && current.m_19557_() > 200) {
            return;
        }
        if (current != null) {
            self.m_21195_(effect);
        }
        self.m_7292_(new MobEffectInstance(effect, Integer.MAX_VALUE, amplifier, false, false, true));
    }

    /**
     * Ends the current action by removing the skill effect and resetting skill and cnt1 to cnt6 to
     * 0.0 in persistent data.
     */
    public static void clearAction(LivingEntity self) {
        self.m_21195_(effect("skill"));
        for (String tag : new String[] {"skill", "cnt1", "cnt2", "cnt3", "cnt4", "cnt5", "cnt6"}) {
            self.getPersistentData().m_128347_(tag, 0.0);
        }
    }
}
