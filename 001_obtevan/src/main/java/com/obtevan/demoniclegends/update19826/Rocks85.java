/*
 * Runs the per-tick AI for a Rocks mob and calls RocksSword151.equip on every path out. A
 * timestamp in persistent data makes the logic run at most once per game tick. Every 20 ticks it
 * refreshes status and sovereign haki. When no skill is running and a visible enemy is within 64
 * blocks, it starts the next technique in rotation, after the ready time and without the cooldown
 * effect.
 */
package com.obtevan.demoniclegends.update19826;

import com.obtevan.demoniclegends.update19522.Combat19522;
import com.obtevan.demoniclegends.update19526.RocksMoves19526;
import com.obtevan.demoniclegends.update19879.RocksSword151;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.AIActiveProcedure;
import net.mcreator.minepiece.procedures.ResetCounterProcedure;
import net.mcreator.minepiece.procedures.SetStatusProcedure;
import net.mcreator.minepiece.procedures.StartTechniqueEntityProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public final class Rocks85 {
    private Rocks85() {
    }

    /**
     * floorMod keeps the choice in range for negative counters too: 0 gives 61860, 1 gives 61865,
     * and -1 maps to 1 and gives 61865.
     */
    public static int move(int rotation) {
        return Math.floorMod(rotation, 2) == 0 ? 61860 : 61865;
    }

    public static void tick(Entity entity) {
        RocksSword151.equip(entity);
        if (!(entity instanceof Mob mob) || mob.m_9236_().f_46443_) return;
        CompoundTag data = mob.getPersistentData();
        long now = mob.m_9236_().m_46467_();
        if (data.m_128441_("RocksAI19826") && data.m_128454_("RocksAI19826") == now) {
            // Already handled this game tick; only keep the sword equipped.
            RocksSword151.equip(entity);
            return;
        }
        data.m_128356_("RocksAI19826", now);
        AIActiveProcedure.execute(mob.m_9236_(), mob);
        if (mob.f_19797_ % 20 == 0) {
            SetStatusProcedure.execute(mob, 31, 3, 10, 10);
            MobEffect haki = MinepieceModMobEffects.SOVEREIGN_HAKI.get();
            // The effect is reapplied for 400 ticks at amplifier 10, not ambient and not visible,
            // when it is missing or has under 60 ticks left, so checking every 20 ticks keeps it
            // running without gaps.
            if (!mob.m_21023_(haki) || mob.m_21124_(haki).m_19557_() < 60) {
                mob.m_7292_(new MobEffectInstance(haki, 400, 10, false, false));
            }
        }
        if (Combat19522.disabled(mob)) {
            RocksSword151.equip(entity);
            return;
        }
        // A nonzero skill means a technique is already running, and RocksMoves19526 carries it on
        // instead of starting a new one.
        if (data.m_128459_("skill") != 0) {
            RocksMoves19526.dispatch(mob);
            RocksSword151.equip(entity);
            return;
        }
        LivingEntity target = mob.m_5448_();
        // 4096 is 64 squared, so the target must be within 64 blocks and in line of sight.
        if (!Combat19522.enemy(mob, target) || mob.m_20280_(target) > 4096D || !mob.m_142582_(target)) {
            RocksSword151.equip(entity);
            return;
        }
        Combat19522.face(mob, target);
        // A missing RocksReady19826 reads as 0, so the first attack is never held back.
        if (now < data.m_128454_("RocksReady19826") || mob.m_21023_(MinepieceModMobEffects.COOLDOWN_TIME.get())) {
            RocksSword151.equip(entity);
            return;
        }
        int rotation = data.m_128451_("RocksRotation19826");
        ResetCounterProcedure.execute(mob);
        StartTechniqueEntityProcedure.execute(mob.m_9236_(), mob, 0, move(rotation), 8);
        // The rotation and the 120-tick wait advance only if skill became nonzero, that is, if the
        // technique actually started; otherwise the same move is tried again next tick.
        if (data.m_128459_("skill") != 0) {
            data.m_128405_("RocksRotation19826", rotation + 1);
            data.m_128356_("RocksReady19826", now + 120L);
        }
        RocksSword151.equip(entity);
    }
}
