/*
 * Lets Gear4Controller19529.change take over the mod's own gear-change procedure where m_5776_ is
 * false. A true result cancels ChangeGear2Procedure; otherwise the procedure runs unchanged.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.gear419529.Gear4Controller19529;
import com.obtevan.demoniclegends.gear5.procedures.ChangeGear2Procedure;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(
    value = ChangeGear2Procedure.class,
    remap = false,
    priority = 5000
)
public abstract class Gear4Change19529Mixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true, remap = false)
    private static void change(LevelAccessor world, Entity entity, CallbackInfo call) {
        // The m_5776_ test comes first, so change is never called when it is true.
        if (!world.m_5776_() && Gear4Controller19529.change(entity))
            call.cancel();
    }
}
