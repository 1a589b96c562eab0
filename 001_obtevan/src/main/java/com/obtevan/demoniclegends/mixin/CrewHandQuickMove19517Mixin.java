package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.update19517.BalancePolicy19517;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.mcreator.minepiece.world.inventory.GUIPiratesMemberSettingMenu", remap = false)
public abstract class CrewHandQuickMove19517Mixin {
	@Inject(method = "m_7648_", at = @At("HEAD"), cancellable = true, require = 1, remap = true)
	private void newEraLockHandQuickMove19517(Player player, int index, CallbackInfoReturnable callback) {
		// For hand slots the empty stack is returned before the original runs, so nothing is
		// moved; require = 1 fails loading if m_7648_ is missing.
		if (BalancePolicy19517.handSlot(index)) callback.setReturnValue(ItemStack.f_41583_);
	}
}
