/*
 * Rebuilds the Cthulhu technique layout whenever an entity that CthulhuInput19546 handles presses
 * the technique-change key, and blocks the base cycling only while a throw is in progress.
 */
package com.obtevan.demoniclegends.mixin.update19546;

import com.obtevan.demoniclegends.abyss19536.AbyssCombat19536;
import com.obtevan.demoniclegends.update19546.CthulhuInput19546;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.KeyChangeTechniqueOnKeyPressedProcedure", remap = false, priority = 2500)
public abstract class CthulhuCycle19546Mixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private static void cycle(LevelAccessor world, Entity entity, CallbackInfo ci) {
        if (!CthulhuInput19546.handles(entity)) return;
        // layout runs for every handled entity before the throwing check, even when the base
        // procedure then runs too.
        CthulhuInput19546.layout(entity);
        // Throwing is true if PRESS_Z is set, as NativeRaceKeyMixin does, or if AbyssCombat19536
        // reports the entity casting; otherwise the base cycle runs after the layout.
        boolean throwing = entity.getPersistentData().m_128471_("PRESS_Z") || AbyssCombat19536.casting(entity);
        if (throwing) ci.cancel();
    }
}
