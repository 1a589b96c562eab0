// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.HakiEffectProcedure.
package net.mcreator.minepiece.procedures;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class HakiEffectProcedure {
    /** One who wears Conqueror's haki hits harder (strength) and takes less (resistance). */
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (!(entity instanceof LivingEntity living)) return;
        if (LogicCanUseHaoshokuHakiWearProcedure.execute(entity)) living.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 20));
        if (LogicCanUseHaoshokuHakiWearProcedure.execute(entity)) living.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 20));
    }
}
