// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.StartGuardProcedure (the entity raises its guard for a second).
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class StartGuardProcedure {
    public static void execute(Entity entity) {
        if (entity instanceof LivingEntity living && !living.m_9236_().f_46443_)
            living.m_7292_(new MobEffectInstance(MinepieceModMobEffects.GUARD.get(), 20, 0));
    }
}
