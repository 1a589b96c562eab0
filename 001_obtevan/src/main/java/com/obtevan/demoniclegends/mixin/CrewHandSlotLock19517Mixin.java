/*
 * Makes two anonymous slot classes of a mod's crew settings menu answer false from m_8010_, so a
 * player cannot pick up what those slots hold.
 */
package com.obtevan.demoniclegends.mixin;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = {"net.mcreator.minepiece.world.inventory.GUIPiratesMemberSettingMenu$5", "net.mcreator.minepiece.world.inventory.GUIPiratesMemberSettingMenu$6"}, remap = false)
public abstract class CrewHandSlotLock19517Mixin {
	@Inject(method = "m_8010_", at = @At("HEAD"), cancellable = true, require = 1)
	private void newEraLockHandPickup19517(Player player, CallbackInfoReturnable callback) {
		// The return value is set at HEAD, so the original body never runs, and require = 1 fails
		// loading if m_8010_ is missing.
		callback.setReturnValue(Boolean.valueOf(false));
	}
}
