// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.CursedTechniqueOnPotionActiveTickProcedure (the skill
// effect's tick: the running technique of the character's devil fruit ticks, the Gomu Gomu fruit's here; MinePiece's
// other techniques are not rebuilt and end at once (those the project runs cancel this tick first); a technique started
// without end stops once its "skill" is back at 0).
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public class CursedTechniqueOnPotionActiveTickProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (!(entity instanceof LivingEntity living)) return;
        if (entity.getPersistentData().m_128459_("skill") != 0 && ReturnCharactorDevilFrutiProcedure.execute(entity).m_150930_(MinepieceModItems.ITEM_DEVIL_FRUIT_GOMU_GOMU.get()))
            SkillGomuGomuProcedure.execute(world, x, y, z, entity);
        else if (!world.m_5776_()) entity.getPersistentData().m_128347_("skill", 0); // not rebuilt: ends at once
        MobEffectInstance skill = living.m_21124_(MinepieceModMobEffects.SKILL.get());
        if (!world.m_5776_() && skill != null && skill.m_267577_() && entity.getPersistentData().m_128459_("skill") == 0)
            living.m_21195_(MinepieceModMobEffects.SKILL.get());
    }
}
