/*
 * Once the ranged-ammo procedure has finished, passes both entities, entity and item, to
 * ImuRogerDamage.ammo on every call with no filtering here, so any check lives in that method.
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

    @Inject(method = "execute", at = @At("TAIL"), remap = false)
    private static void ammo(Entity entity, Entity item, CallbackInfo info) {
        ImuRogerDamage.ammo(entity, item);
    }
}
