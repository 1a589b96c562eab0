/*
 * Replaces the change-technique key handler while LokiStyle is active, passing a selection step to
 * LokiStyle.select instead of running the original cycle.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.upgrade.LokiStyle;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.KeyChangeTechniqueOnKeyPressedProcedure",
        remap = false, priority = 1400)
public abstract class LokiCycleMixin {

    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private static void newera$cycle(LevelAccessor level, Entity entity, CallbackInfo ci) {
        if (LokiStyle.active(entity)) {
            // Reads noChangeTechnique from the player-variables capability; an entity without the
            // capability defaults to false.
            boolean local = entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
                    .map(vars -> vars.noChangeTechnique).orElse(false);
            // The step is 0 when noChangeTechnique is set, -1 when m_6144_ is true, and 1
            // otherwise. For example, with the flag unset and m_6144_ false, select receives 1.
            LokiStyle.select(entity, local ? 0 : (entity.m_6144_() ? -1 : 1));
            ci.cancel();
        }
    }
}
