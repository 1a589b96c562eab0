/*
 * Adds a call to ImuRogerDamage.ammo after the ranged ammo procedure finishes, passing on the same
 * source and target the procedure received.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.upgrade.ImuRogerDamage;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.SetRangedAmmoProcedure", remap = false)
public abstract class ImuRogerAmmoMixin {

    /**
     * A TAIL hook runs just before the method's final return, so any path in execute that returns
     * early skips it; it cannot cancel anything.
     */
    @Inject(method = "execute(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity;)V", at = @At("TAIL"), remap = false)
    private static void newera$ammo(Entity source, Entity target, CallbackInfo ci) {
        ImuRogerDamage.ammo(source, target);
    }
}
