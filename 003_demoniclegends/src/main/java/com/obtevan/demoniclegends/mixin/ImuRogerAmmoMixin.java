/*
 * Passes the owner and projectile of SetRangedAmmoProcedure to ImuRogerDamage.ammo without
 * cancelling, so the procedure's own ammo logic still runs.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.upgrade.ImuRogerDamage;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.SetRangedAmmoProcedure", remap = false)
public abstract class ImuRogerAmmoMixin {
	private static void ammo(Entity owner, Entity projectile, CallbackInfo callback) {
		ImuRogerDamage.ammo(owner, projectile);
	}
}
