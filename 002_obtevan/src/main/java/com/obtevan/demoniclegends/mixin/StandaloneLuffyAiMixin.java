package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.gear5.StandaloneGears;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces the Luffy AI procedure for exact LuffyWanoCountryEntity instances:
 * the original procedure is cancelled and this mod's gear tick runs instead
 * (server side only).
 */
@Mixin(targets = "net.mcreator.minepiece.procedures.AILuffyProcedure", remap = false, priority = 1800)
public abstract class StandaloneLuffyAiMixin {

    /**
     * Priority 1800 puts this before lower-priority injections into the same method.
     */
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void demoniclegends$ai(LevelAccessor world, Entity entity, CallbackInfo ci) {
        if (entity == null) return;
        // The exact-class check lets subclasses keep the original AI.
        if (entity.getClass() != LuffyWanoCountryEntity.class) return;
        // The gear tick only runs server side, but the cancel below applies on both sides, so the
        // client never runs the original AI for this class.
        if (!world.m_5776_()) {
            StandaloneGears.tick((LuffyWanoCountryEntity) entity);
        }
        ci.cancel();
    }
}
