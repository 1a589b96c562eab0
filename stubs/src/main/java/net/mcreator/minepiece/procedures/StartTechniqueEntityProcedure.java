// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.StartTechniqueEntityProcedure (an NPC starts technique d2: its
// skill variable and counters, and the skill effect until the technique's action is cleared).
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;

public class StartTechniqueEntityProcedure {
    public static void execute(LevelAccessor world, Entity entity, double d1, double d2, double d3) {
        if (!(entity instanceof Mob mob) || !mob.m_6084_() || mob.m_21023_(MinepieceModMobEffects.SKILL.get())) return;
        mob.getPersistentData().m_128347_("skill", d2);
        mob.getPersistentData().m_128347_("cnt1", 0);
        mob.getPersistentData().m_128347_("cnt2", 0);
        mob.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SKILL.get(), Integer.MAX_VALUE, 0, false, false));
    }
}
