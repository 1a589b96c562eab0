/*
 * Takes over the AISabo procedure for entities that WindController marks as dragons.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.wind.WindController;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.AISaboProcedure", remap = false, priority = 3300)
public abstract class WindDragonAiMixin {

    private static void wind(final LevelAccessor level, final Entity entity, final CallbackInfo info) {
        if (!WindController.dragon(entity)) return;
        // m_5776_ is the client-side check, so the wind tick runs only on the server.
        if (!level.m_5776_()) WindController.nativeTick((Mob) entity);
        // Cancelling on both sides keeps the original AI body from running for these entities.
        info.cancel();
    }
}
