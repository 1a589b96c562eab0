/*
 * Replaces AILuffyProcedure.execute for ElbaphLuffyEntity: the StandaloneGears tick and the native
 * haki boost run instead, and the original procedure never runs for that entity. Other entities
 * pass through to the original procedure.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.gear5.StandaloneGears;
import com.obtevan.demoniclegends.upgrade.ElbaphLuffyEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.AILuffyProcedure", remap = false, priority = 1900)
public abstract class ElbaphLuffyAiMixin {
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true)
    private static void ai(LevelAccessor level, Entity entity, CallbackInfo info) {
        if (entity instanceof ElbaphLuffyEntity luffy) {
            // The gear tick and the haki boost happen only when level.m_5776_() is false, yet the
            // cancel below is reached either way.
            if (!level.m_5776_()) {
                StandaloneGears.tick(luffy);
                luffy.boostNativeHaki();
            }
            info.cancel();
        }
    }
}
