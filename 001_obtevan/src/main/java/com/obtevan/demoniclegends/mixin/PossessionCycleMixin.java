/*
 * Cancels the technique-cycle key procedure at its head for two kinds of entity: a server player
 * that Possession.locked reports, or any entity for which Possession.npcInput returns true with
 * the argument 5. For every other entity the procedure runs unchanged.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.upgrade.Possession;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Technique cycling is blocked for a locked player or a driven NPC
@Mixin(targets = "net.mcreator.minepiece.procedures.KeyChangeTechniqueOnKeyPressedProcedure",
        priority = 2000, remap = false)
public abstract class PossessionCycleMixin {
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true)
    private static void legends$cycle(LevelAccessor world, Entity entity, CallbackInfo info) {
        // && binds tighter than ||, so the lock check applies only to a ServerPlayer, while
        // npcInput is tried for any entity, players included, when that test fails. The cast gate
        // in PossessionSkillMixin passes 4 here instead of 5.
        if (entity instanceof ServerPlayer player && Possession.locked(player)
                || Possession.npcInput(entity, 5)) {
            info.cancel();
        }
    }
}
