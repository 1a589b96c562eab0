/*
 * Drives a Silver mob as a plain melee fighter, once per game tick, using a timestamp in
 * persistent data. On its first run it clears the current action and the SwordCastUntil19526 and
 * SwordReady19526 keys, then flags the mob. Each tick it runs the base AI. When the mob is neither
 * disabled nor frozen and has an enemy, no active skill and an elapsed cooldown, it faces the
 * target and attacks within 8 blocks.
 */
package com.obtevan.demoniclegends.update19826;

import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.update19522.Combat19522;
import com.obtevan.demoniclegends.upgrade.IcePrison;
import com.obtevan.neronaimu.MinePieceCombat;

import net.mcreator.minepiece.procedures.AIActiveProcedure;
import net.mcreator.minepiece.procedures.CalculateAttackProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;

public final class Silver85 {
    private Silver85() {
    }

    public static void tick(LevelAccessor level, Entity entity) {
        if (!(entity instanceof Mob mob) || mob.m_9236_().f_46443_ || !mob.m_6084_()) return;
        CompoundTag data = mob.getPersistentData();
        long now = mob.m_9236_().m_46467_();
        // Returns when this game time was already handled, so a second call in the same tick does
        // nothing.
        if (data.m_128441_("SilverTick19826") && data.m_128454_("SilverTick19826") == now) return;
        data.m_128356_("SilverTick19826", now);
        // One-time switch, kept by SilverFighter19826, that removes the sword timing state and
        // resets the animation to "empty".
        if (!data.m_128471_("SilverFighter19826")) {
            MinePieceBridge.clearAction(mob);
            data.m_128473_("SwordCastUntil19526");
            data.m_128473_("SwordReady19526");
            data.m_128379_("SilverFighter19826", true);
            Combat19522.animate(mob, "empty");
        }
        AIActiveProcedure.execute(level, mob);
        if (Combat19522.disabled(mob) || IcePrison.frozen(mob)) return;
        LivingEntity target = mob.m_5448_();
        if (!Combat19522.enemy(mob, target) || MinePieceCombat.skillActive(mob)
                || data.m_128459_("skill") != 0D || now < data.m_128454_("SilverReady19826")) return;
        Combat19522.face(mob, target);
        // 64 is 8 squared, so the attack needs the target within 8 blocks and in line of sight.
        if (mob.m_20280_(target) < 64D && mob.m_142582_(target)) {
            CalculateAttackProcedure.execute(level, mob);
            // The 18-tick wait is set only after an attack, so an out-of-range target is checked
            // again on the next tick.
            data.m_128356_("SilverReady19826", now + 18L);
        }
    }
}
