/*
 * Changes the Oars AI procedure for Emeth90 entities. At the head of execute, the whole AI is
 * skipped while Emeth90 reports the entity asleep or waking. Inside the body, the call that sets
 * combat status is redirected so Emeth entities receive fixed values. The head check runs first,
 * so the status redirect is only reached by entities that are neither asleep nor waking.
 */
package com.obtevan.demoniclegends.mixin.update19831;

import com.obtevan.demoniclegends.update19831.Emeth90;

import net.mcreator.minepiece.procedures.SetStatusProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.AIOarsProcedure", remap = false, priority = 8000)
public abstract class SleepingEmeth90Mixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private static void sleep(LevelAccessor level, Entity entity, CallbackInfo callback) {
        // Either state cancels the whole procedure, including its status update.
        if (Emeth90.asleep(entity) || Emeth90.waking(entity)) {
            callback.cancel();
        }
    }

    /**
     * require = 1 makes loading fail unless at least one SetStatusProcedure.execute call is found
     * in execute.
     */
    @Redirect(method = "execute", at = @At(value = "INVOKE", target = "Lnet/mcreator/minepiece/procedures/SetStatusProcedure;execute(Lnet/minecraft/world/entity/Entity;DDDD)V"), require = 1, remap = false)
    private static void status(Entity entity, double off, double def, double spd, double eva) {
        if (Emeth90.emeth(entity)) {
            // The four passed values are replaced by 19, 3, 6 and 7 in the same parameter order.
            SetStatusProcedure.execute(entity, 19, 3, 6, 7);
        } else {
            // Other entities get exactly the arguments the original call supplied.
            SetStatusProcedure.execute(entity, off, def, spd, eva);
        }
    }
}
