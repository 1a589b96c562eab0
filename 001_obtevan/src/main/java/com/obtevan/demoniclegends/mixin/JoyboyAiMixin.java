/*
 * Replaces the Luffy AI procedure with this mod's own combat tick for JoyboyEntity instances.
 * Every other entity still gets the original procedure.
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

@Mixin(targets = "net.mcreator.minepiece.procedures.AILuffyProcedure",
        remap = false, priority = 2000)
public abstract class JoyboyAiMixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private static void newera$joyboyAi(LevelAccessor level, Entity entity,
            CallbackInfo ci) {
        if (entity instanceof JoyboyEntity joyboy) {
            // The work runs only when m_5776_ returns false, but the cancel below happens on both
            // sides, so on the other side a Joyboy runs no AI at all.
            if (!level.m_5776_()) {
                // syncForm and nativeStatus run both before and after JoyboyCombat.tick, so the
                // tick starts from synced form state and any form change it makes is synced again
                // in the same call.
                joyboy.syncForm(); joyboy.nativeStatus(); JoyboyCombat.tick(joyboy); joyboy.syncForm(); joyboy.nativeStatus(); }
            ci.cancel();
        }
    }
}
