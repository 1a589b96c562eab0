/*
 * At the head of the native technique tick, the hook reads the actor's persistent "skill" number.
 * For ids 9000 through 9999 it cancels the tick when the actor is an AnimatedModel, a
 * LegendEntity, the neronaimu ImuEntity, a Mob that KnightCombatAI.supported accepts, or a
 * ServerPlayer with a Possession actor. Other skills and other actors run the native tick.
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
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips the native technique tick for skill ids 9000-9999 on this mod's own
 * entities, supported knights and possessing players.
 */
@Mixin(targets = "net.mcreator.minepiece.procedures.CursedTechniqueOnPotionActiveTickProcedure",
        remap = false, priority = 2100)
public abstract class NpcAbilityTickMixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true, remap = false)
    private static void ability(LevelAccessor world, double radius, double charge,
                                double held, Entity actor, CallbackInfo ci) {
        // A null actor leaves the native procedure to handle it as it would without this hook.
        if (actor == null) return;
        // The value is read as a double and rounded, so 8999.6 counts as 9000 and 9999.4 as 9999.
        int skill = (int) Math.round(actor.getPersistentData().m_128459_("skill"));
        // The range is 9000 inclusive to 10000 exclusive.
        if (skill < 9000 || skill >= 10000) return;
        // && binds tighter than ||, so each pattern test pairs with its own extra check, and mob
        // and player are in scope only inside their own && term.
        if (actor instanceof AnimatedModel
                || actor instanceof LegendEntity
                || actor instanceof ImuEntity
                || actor instanceof Mob mob && KnightCombatAI.supported(mob)
                || actor instanceof ServerPlayer player
                && Possession.actor(player) != null) ci.cancel();
    }
}
