/*
 * Replaces technique choice for GolDRogerEntity, while any other entity goes straight to
 * StartTechniqueEntityProcedure. Roger steps through RogerMoves in turn. He waits until the tick
 * stored in RogerNext19540, and if the foe is out of range he walks toward it. The turn advances
 * only when the chosen move actually starts, and then both RogerNext19540 and SwordReady19526 are
 * pushed 100 ticks ahead.
 */
package com.obtevan.demoniclegends.combat19540;

import com.obtevan.demoniclegends.update19522.Combat19522;
import com.obtevan.demoniclegends.update19526.CombatEffect19526;
import com.obtevan.demoniclegends.update19526.Swords19526;
import com.obtevan.neronaimu.MinePieceCombat;

import net.mcreator.minepiece.entity.GolDRogerEntity;
import net.mcreator.minepiece.procedures.StartTechniqueEntityProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public final class RogerRotation19540 {
    public static void choose(LevelAccessor level, Entity entity, double x, double y, double z) {
        if (!(entity instanceof GolDRogerEntity roger)) {
            StartTechniqueEntityProcedure.execute(level, entity, x, y, z);
            return;
        }
        if (level.m_5776_() || Swords19526.busy(roger) || MinePieceCombat.skillActive(roger)
            || Combat19522.disabled(roger)) return;
        LivingEntity foe = roger.m_5448_();
        // m_20280_ is compared with 72 * 72, so it is a squared distance. A foe beyond 72 blocks
        // stops the rotation.
        if (foe == null || !Swords19526.roger(roger) || !CombatEffect19526.enemy(roger, foe)
            || roger.m_20280_(foe) > 72 * 72d) return;
        CompoundTag data = roger.getPersistentData();
        long now = roger.m_9236_().m_46467_();
        if (now < data.m_128454_("RogerNext19540")) return;
        int index = data.m_128451_("RogerTurn19540");
        int skill = RogerMoves19540.skill(index);
        // Move 1660 needs 24 blocks and 1656 needs 48. Move 1665 and the sword attack (-1) need
        // 72.
        double range = skill == 1660 ? 24d : skill == 1656 ? 48d : 72d;
        if (roger.m_20280_(foe) > range * range) {
            // Roger walks toward the foe at speed 1.10 without advancing the turn, so the same
            // move is tried on the next call.
            roger.m_21573_().m_5624_(foe, 1.10);
            return;
        }
        if (skill == RogerMoves19540.ACE) {
            // Pulls SwordReady19526 back to now at the latest before starting the sword attack.
            data.m_128356_("SwordReady19526", Math.min(data.m_128454_("SwordReady19526"), now));
            Swords19526.start(roger, foe, 6);
            // If the sword attack did not start, there is no cooldown and no turn advance.
            if (!Swords19526.busy(roger)) return;
            data.m_128356_("RogerNext19540", now + 100L);
            data.m_128356_("SwordReady19526", now + 100L);
        } else {
            StartTechniqueEntityProcedure.execute(level, roger, 1, skill, 100);
            // The technique counts as started only when the persistent skill value now equals the
            // requested id.
            if ((int) data.m_128459_("skill") != skill) return;
            data.m_128356_("RogerNext19540", now + 100L);
            data.m_128356_("SwordReady19526", now + 100L);
        }
        // The index keeps growing, and RogerMoves.skill wraps it with floorMod.
        data.m_128405_("RogerTurn19540", index + 1);
    }

    private RogerRotation19540() {}
}
