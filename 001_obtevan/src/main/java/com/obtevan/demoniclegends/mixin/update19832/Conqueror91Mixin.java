/*
 * Adjusts the Haoshoku Haki effect procedure in two places. At the head, the effect is skipped for
 * targets that Burst91.imu reports. Inside the body, every call to the wear check is redirected to
 * add Particles158 and Burst91 conditions before the original check. Both rules only narrow when
 * the effect applies and never widen it.
 */
package com.obtevan.demoniclegends.mixin.update19832;

import com.obtevan.demoniclegends.update19832.Burst91;
import com.obtevan.demoniclegends.update19886.Particles158;

import net.mcreator.minepiece.procedures.LogicCanUseHaoshokuHakiWearProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.HakiEffectProcedure", remap = false)
public abstract class Conqueror91Mixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private static void transformed(LevelAccessor level, double x, double y, double z, Entity target, CallbackInfo callback) {
        if (Burst91.imu(target)) {
            callback.cancel();
        }
    }

    /**
     * require = 2 means at least two calls to the wear check must be redirected.
     */
    @Redirect(method = "execute", at = @At(value = "INVOKE", target = "Lnet/mcreator/minepiece/procedures/LogicCanUseHaoshokuHakiWearProcedure;execute(Lnet/minecraft/world/entity/Entity;)Z"), require = 2)
    private static boolean wear(Entity entity) {
        // Hybrid entities fail the check without consulting the original procedure.
        if (Particles158.hybrid(entity)) {
            return false;
        }
        // A player owner passes only while Burst91 reports the burst active. A non-player owner
        // skips that gate. For example, with a player owner and an inactive burst, the result is
        // false and the original check is never called, because && short-circuits.
        return (!(Burst91.owner(entity) instanceof Player) || Burst91.active(entity)) && LogicCanUseHaoshokuHakiWearProcedure.execute(entity);
    }
}
