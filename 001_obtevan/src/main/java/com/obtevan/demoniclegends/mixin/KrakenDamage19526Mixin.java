/*
 * Sends DawnGatlingStrike.hit to CombatHits19526.kraken when the source is an ElbaphLuffyEntity,
 * and skips the normal hit. Other sources keep the original damage path.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.gear5.DawnGatlingStrike;
import com.obtevan.demoniclegends.update19526.CombatHits19526;
import com.obtevan.demoniclegends.upgrade.ElbaphLuffyEntity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = DawnGatlingStrike.class, remap = false)
public abstract class KrakenDamage19526Mixin {

    @Inject(method = "hit(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/phys/Vec3;I)V", at = @At("HEAD"), cancellable = true)
    private static void newera$damage(LivingEntity source, LivingEntity target, Vec3 finisher, int levels,
                                      CallbackInfo ci) {
        // Only the source and target are passed on; the finisher vector and the levels count are
        // ignored for ElbaphLuffyEntity hits.
        if (source instanceof ElbaphLuffyEntity) {
            CombatHits19526.kraken(source, target);
            ci.cancel();
        }
    }
}
