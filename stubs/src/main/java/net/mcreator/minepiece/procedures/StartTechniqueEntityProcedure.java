// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.StartTechniqueEntityProcedure (an entity with no
// technique running starts technique d2: its counters from 0, its "skill", and the skill effect, which ticks the
// technique until its "skill" is back at 0 or the technique's action is cleared).
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public class StartTechniqueEntityProcedure {
    public static void execute(LevelAccessor world, Entity entity, double d1, double d2, double d3) {
        if (!(entity instanceof LivingEntity living) || world.m_5776_() || !living.m_6084_() || living.m_21023_(MinepieceModMobEffects.SKILL.get())) return;
        ResetCounterProcedure.execute(entity);
        entity.getPersistentData().m_128347_("skill", d2);
        living.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SKILL.get(), -1, 0, false, false));
    }
}
