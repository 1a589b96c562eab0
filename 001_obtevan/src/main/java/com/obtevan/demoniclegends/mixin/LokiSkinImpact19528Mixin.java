/*
 * Replaces the CombatUpgrade.ground call inside LokiVideoCombat.strike so that a Loki whose avatar
 * owner is a ServerPlayer with LokiSkinRule enabled strikes where that player aims. The grounded
 * point is also passed to UpdateNetwork19528.impact together with the current action.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.CombatUpgrade;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.LokiVideoCombat;
import com.obtevan.demoniclegends.update19528.UpdateNetwork19528;
import com.obtevan.demoniclegends.upgrade.Aim;
import com.obtevan.demoniclegends.upgrade.LokiSkinRule;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = LokiVideoCombat.class, remap = false)
public abstract class LokiSkinImpact19528Mixin {
    @Redirect(method = "strike", at = @At(value = "INVOKE",
            target = "Lcom/obtevan/demoniclegends/CombatUpgrade;ground(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/phys/Vec3;)Lnet/minecraft/world/phys/Vec3;"),
            require = 1, remap = false)
    private static Vec3 aim(LivingEntity boss, Vec3 fallback) {
        // Anything else, including a boss that is not a LegendEntity or an owner that is not a
        // ServerPlayer, keeps the original ground(boss, fallback) result.
        if (!(boss instanceof LegendEntity profile) || !(profile.avatarOwner() instanceof ServerPlayer player)
                || !LokiSkinRule.enabled(player)) return CombatUpgrade.ground(boss, fallback);
        // 180.0 and 14.0 are passed to Aim.target as given; a null result means no target was
        // chosen.
        LivingEntity target = Aim.target(player, profile, 180.0, 14.0);
        // With no target, the point from Aim.point at 100.0 is grounded; with one, the target's
        // m_20182_ position is grounded instead. The original fallback is ignored on this path.
        Vec3 impact = CombatUpgrade.ground(boss, target == null ? Aim.point(player, 100.0) : target.m_20182_());
        UpdateNetwork19528.impact(player, impact, profile.action());
        return impact;
    }
}
