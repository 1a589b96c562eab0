// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.CalculateAttackProcedure (starts the entity's basic swing: the skill effect for its length and the swing's clip).
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.api.IAnimatableEntity;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import software.bernie.geckolib.animatable.GeoEntity;

public class CalculateAttackProcedure {
    public static void execute(LevelAccessor world, Entity entity) {
        if (!(entity instanceof LivingEntity living) || !living.m_6084_() || living.m_21023_(MinepieceModMobEffects.SKILL.get())) return;
        String clip = LogicSwordProcedure.isSword(living.m_21205_()) ? "sword_to_right" : "punch_right";
        living.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SKILL.get(), 10, 0, false, false));
        if (entity instanceof IAnimatableEntity animatable) animatable.setAnimation(clip);
        else if (entity instanceof GeoEntity geo) geo.triggerAnim(null, clip);
    }
}
