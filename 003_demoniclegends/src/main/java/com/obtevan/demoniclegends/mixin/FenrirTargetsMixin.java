/*
 * Post-processes LokiMelee.targets: after the original search returns, its list is handed to
 * FenrirParts.targets together with the same level, area, rule and user, and the list that call
 * returns becomes the result.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.fenrir.FenrirParts;
import com.obtevan.demoniclegends.upgrade.LokiMelee;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = LokiMelee.class, remap = false)
public abstract class FenrirTargetsMixin {
    @Inject(method = "targets(Lnet/minecraft/world/level/LevelAccessor;Ljava/lang/Class;Lnet/minecraft/world/phys/AABB;Ljava/util/function/Predicate;Lnet/minecraft/world/entity/Entity;)Ljava/util/List;", at = @At("RETURN"), cancellable = true)
    private static void parts(LevelAccessor level, Class<Entity> kind, AABB area,
                              Predicate<? super Entity> rule,
                              Entity user,
                              CallbackInfoReturnable<List<Entity>> info) {
        // This runs on every call regardless of Fenrir state, so any change to what
        // FenrirParts.targets returns reaches all LokiMelee target searches.
        info.setReturnValue(FenrirParts.targets(level, info.getReturnValue(), area, rule, user));
    }
}
