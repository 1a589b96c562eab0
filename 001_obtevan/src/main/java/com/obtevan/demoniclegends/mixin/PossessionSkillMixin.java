/*
 * Cancels StartCursedTechniqueProcedure at its head for a possession-locked server player, or for
 * any entity for which Possession.npcInput returns true with the argument 4. This mirrors the
 * cycle gate, which passes 5.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.upgrade.Possession;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Technique casting is blocked for a locked player or a driven NPC
@Mixin(targets = "net.mcreator.minepiece.procedures.StartCursedTechniqueProcedure",
        priority = 2000, remap = false)
public abstract class PossessionSkillMixin {
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true)
    private static void legends$cast(Entity entity, CallbackInfo info) {
        // The pattern variable player binds only on the left of ||, so npcInput is consulted for
        // every entity whenever the player lock test fails.
        if (entity instanceof ServerPlayer player && Possession.locked(player)
                || Possession.npcInput(entity, 4)) {
            info.cancel();
        }
    }
}
