/*
 * Hooks WhenEntityDieProcedure.execute at its head without cancelling. It hands the event and the
 * dying entity to RagnirCredit.prepare, so that work finishes before any of the procedure body
 * runs.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.upgrade.RagnirCredit;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.Event;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Records Ragnir's credit for the event before the death procedure runs
@Mixin(targets = "net.mcreator.minepiece.procedures.WhenEntityDieProcedure",
        priority = 2000, remap = false)
public abstract class RagnirCreditMixin {
    /**
     * Not cancellable, so the death procedure continues after prepare returns. The world and
     * coordinates are accepted only to match the signature.
     */
    @Inject(method = "execute", at = @At("HEAD"), remap = false)
    private static void newera$ragnirOwner(Event event, LevelAccessor world, double x, double y,
            double z, Entity entity, CallbackInfo info) {
        RagnirCredit.prepare(event, entity);
    }
}
