/*
 * Takes over the change-technique key for this mod's selection systems. It tries possession
 * skills, possessed-NPC input, Loki style and fruit mode in that order, cancelling the original
 * once one handles the press. A player in a possession session falls through to the original, and
 * PossessionPlayerSkills.afterCycle is called once the body returns.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.upgrade.LokiStyle;
import com.obtevan.demoniclegends.upgrade.Possession;
import com.obtevan.demoniclegends.upgrade.PossessionPlayerSkills;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.KeyChangeTechniqueOnKeyPressedProcedure", remap = false, priority = 2100)
public abstract class FruitCycleMixin {

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void cycle(LevelAccessor world, Entity entity, CallbackInfo info) {
        if (entity == null) return;
        if (PossessionPlayerSkills.cycle(entity)) {
            info.cancel();
            return;
        }
        if (entity instanceof ServerPlayer player && Possession.npcInput(player, 5)) {
            info.cancel();
            return;
        }
        if (entity instanceof ServerPlayer player && Possession.session(player) != null) return;
        // noChangeTechnique from the player-variables capability defaults to false when the entity
        // lacks the capability.
        boolean noChange = entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
            .map(v -> v.noChangeTechnique).orElse(false);
        if (LokiStyle.active(entity)) {
            // The step passed to select is 0 when noChangeTechnique is set, otherwise -1 while
            // m_6144_() is true and 1 when it is false.
            LokiStyle.select(entity, noChange ? 0 : entity.m_6144_() ? -1 : 1);
            info.cancel();
            return;
        }
        FruitForms.State form = FruitForms.state(entity);
        // When f_46443_ of the entity's level is set and the form kind is 10, the press is
        // swallowed without any selection.
        if (entity.m_9236_().f_46443_ && form != null && form.kind() == 10) {
            info.cancel();
            return;
        }
        if (FruitAbility.fruitMode(entity)) {
            FruitAbility.select(entity, noChange ? 0 : entity.m_6144_() ? -1 : 1);
            info.cancel();
        }
    }

    /**
     * Called with no null check on entity and never cancels, so whatever afterCycle does runs on
     * top of the original's result.
     */
    @Inject(method = "execute", at = @At("RETURN"), remap = false)
    private static void cycleFinished(LevelAccessor world, Entity entity, CallbackInfo info) {
        PossessionPlayerSkills.afterCycle(entity);
    }
}
