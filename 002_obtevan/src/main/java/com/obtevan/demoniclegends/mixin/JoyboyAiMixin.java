/*
 * Replaces the Luffy AI procedure entirely for JoyboyEntity, cancelling it whatever m_5776_()
 * returns but only doing work when it is false; other entities keep the original AI.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.joyboy.JoyboyCombat;
import com.obtevan.demoniclegends.joyboy.JoyboyEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.AILuffyProcedure", remap = false, priority = 2000)
public abstract class JoyboyAiMixin {

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void ai(LevelAccessor world, Entity entity, CallbackInfo info) {
        if (entity instanceof JoyboyEntity luffy) {
            if (!world.m_5776_()) {
                // Form and status are synced both before and after JoyboyCombat.tick, so the
                // combat step starts from synced values and any change it makes is synced again in
                // the same call.
                luffy.syncForm();
                luffy.nativeStatus();
                JoyboyCombat.tick(luffy);
                luffy.syncForm();
                luffy.nativeStatus();
            }
            info.cancel();
        }
    }
}
