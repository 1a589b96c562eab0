/*
 * Holds a barrage handler that cancels the given callback whenever ExpansionCombat.running is true
 * for the mob, and otherwise leaves the callback untouched.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.expansion.ExpansionCombat;

import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.obtevan.demoniclegends.gear5.NpcBarrageController", remap = false)
public abstract class DawnCymbalBarrageMixin {
    private static void barrage(Mob mob, CallbackInfo info) {
        if (ExpansionCombat.running(mob)) info.cancel();
    }
}
