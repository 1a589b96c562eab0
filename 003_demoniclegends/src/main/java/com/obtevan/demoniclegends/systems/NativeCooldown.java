/*
 * Tracks ability cooldowns in two ways. Players use the remaining duration of Minepiece's cooldown
 * effect, while other entities have an absolute end tick stored under the caller's key. start and
 * remaining first consult FruitRuntime1952.creative, which makes remaining 0 and start do nothing.
 * A player's first start runs migrate, which clears older timestamp keys once.
 */
package com.obtevan.demoniclegends.systems;

import com.obtevan.demoniclegends.release.FruitRuntime1952;

import java.util.ArrayList;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Cooldowns: players use the native cooldown effect, other entities a persistent-data timestamp;
 *  creative entities skip cooldowns. */
public final class NativeCooldown {
    public static int newera$survivalRemaining(Entity entity) {
        if (entity instanceof LivingEntity living) {
            MobEffectInstance effect = living.m_21124_(MinepieceModMobEffects.COOLDOWN_TIME.get());
            // Returns the remaining ticks of the effect, or 0 when the effect is absent.
            return effect == null ? 0 : Math.max(0, effect.m_19557_());
        }
        return 0;
    }

    public static boolean ready(Entity entity) { return remaining(entity) == 0; }

    public static long until(Entity entity, String key) {
        // For players the end time is rebuilt as now plus the effect's remaining ticks; for others
        // it is the stored key, which is 0 when absent.
        return entity instanceof Player ? entity.m_9236_().m_46467_() + remaining(entity) : entity.getPersistentData().m_128454_(key);
    }

    public static void newera$survivalStart(Entity entity, String key, long duration) {
        if (!(entity instanceof Player)) {
            // Negative durations clamp to 0, so the stored end tick is never before now.
            entity.getPersistentData().m_128356_(key, entity.m_9236_().m_46467_() + Math.max(0, duration));
            return;
        }
        migrate(entity);
        // The effect is applied only while f_46443_ is false and the duration is positive.
        if (!entity.m_9236_().f_46443_ && entity instanceof LivingEntity living && duration > 0) {
            // A cooldown is never shortened: asking for 40 ticks with 100 left keeps 100, and the
            // amount is capped at Integer.MAX_VALUE.
            int amount = (int) Math.min(Integer.MAX_VALUE, Math.max(duration, remaining(entity)));
            living.m_7292_(new MobEffectInstance(MinepieceModMobEffects.COOLDOWN_TIME.get(), amount, 0, false, false, true));
        }
    }

    public static void migrate(Entity entity) {
        CompoundTag data = entity.getPersistentData();
        // The NativeCooldown188 flag makes migration run once per player.
        if (!(entity instanceof Player) || data.m_128471_("NativeCooldown188")) return;
        // Loops over a copy of the key set because keys are removed during the loop.
        for (String key : new ArrayList<>(data.m_128431_()))
            if (key.startsWith("LegendsFruitReady") || key.startsWith("LokiReady_") || key.startsWith("WindReady")
                    || key.startsWith("KidReady") || key.startsWith("FenrirReady")) data.m_128473_(key);
        data.m_128379_("NativeCooldown188", true);
    }

    private NativeCooldown() {}

    public static int remaining(Entity entity) {
        if (FruitRuntime1952.creative(entity)) return 0;
        return newera$survivalRemaining(entity);
    }

    public static void start(Entity entity, String key, long duration) {
        FruitRuntime1952.prepareCreative(entity);
        if (FruitRuntime1952.creative(entity)) { FruitRuntime1952.prepareCreative(entity); return; }
        newera$survivalStart(entity, key, duration);
    }
}
