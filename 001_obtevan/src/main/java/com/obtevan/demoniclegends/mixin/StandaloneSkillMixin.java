/*
 * Routes the Gunko, Aokiji and Nasu AI procedures to StandaloneCombat.dispatch at their head. When
 * dispatch reports that it handled the entity, the native AI is cancelled; otherwise the native AI
 * runs.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.standalone.StandaloneCombat;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = {"net.mcreator.minepiece.procedures.AIGunkoProcedure",
        "net.mcreator.minepiece.procedures.AIAokijiProcedure",
        "net.mcreator.minepiece.procedures.AINasuProcedure"}, remap = false, priority = 2000)
public abstract class StandaloneSkillMixin {
    // require = 0 lets a target class lack this overload without failing. The plain and positioned
    // execute variants both route to the same dispatch, and the coordinates are not used.
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true, require = 0)
    private static void direct(LevelAccessor level, Entity source, CallbackInfo info) {
        if (StandaloneCombat.dispatch(level, source)) info.cancel();
    }

    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true, require = 0)
    private static void positioned(LevelAccessor level, double x, double y, double z, Entity source, CallbackInfo info) {
        if (StandaloneCombat.dispatch(level, source)) info.cancel();
    }
}
