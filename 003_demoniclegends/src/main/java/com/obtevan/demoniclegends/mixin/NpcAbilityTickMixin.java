/*
 * Reads the skill number from persistent data and cancels the native potion-active tick when the
 * number lies in 9000 to 9999 and the entity is one of the listed kinds. Priority 2100 orders this
 * mixin among others on that procedure.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.standalone.AnimatedModel;
import com.obtevan.demoniclegends.upgrade.KnightCombatAI;
import com.obtevan.demoniclegends.upgrade.Possession;
import com.obtevan.neronaimu.ImuEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips the native tick for 9000-range skills on entities that run those
 * skills themselves.
 */
@Mixin(
        targets = "net.mcreator.minepiece.procedures.CursedTechniqueOnPotionActiveTickProcedure",
        remap = false, priority = 2100
)
public abstract class NpcAbilityTickMixin {

    private static void ability(LevelAccessor level, double x, double y, double z,
                                Entity entity, CallbackInfo info) {
        // A null entity leaves the native tick untouched.
        if (entity == null) return;
        // The stored double is rounded, so both 8999.6 and 9000.4 become 9000.
        int skill = (int) Math.round(entity.getPersistentData().m_128459_("skill"));
        // The upper bound is exclusive: 9999 qualifies, 10000 does not.
        if (skill < 9000 || skill >= 10000) return;
        // Qualifying kinds are AnimatedModel, LegendEntity, ImuEntity, a Mob that KnightCombatAI
        // supports, and a ServerPlayer with a non-null Possession actor. Any other entity keeps
        // the native tick.
        if (entity instanceof AnimatedModel
                || entity instanceof LegendEntity
                || entity instanceof ImuEntity
                || entity instanceof Mob mob && KnightCombatAI.supported(mob)
                || entity instanceof ServerPlayer p
                && Possession.actor(p) != null) info.cancel();
    }
}
