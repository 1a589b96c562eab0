/*
 * After SelectTechniqueScreen's m_7856_ finishes, five buttons are disabled through f_93623_ and
 * f_93624_ and then removed from the screen. The buttons are reached through shadowed fields.
 * Extending Screen makes m_169411_ callable on this.
 */
package com.obtevan.demoniclegends.mixin.races1960;

import net.mcreator.minepiece.client.gui.SelectTechniqueScreen;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SelectTechniqueScreen.class, remap = false)
public abstract class TechniqueRaceButtonsMixin extends Screen {
	/**
	 * Shadow names must match the target's fields exactly, including the trailing zeros, or the
	 * mixin fails to apply.
	 */
	@Shadow
	Button button_cyborg;
	@Shadow
	Button button_fishman000;
	@Shadow
	Button button_lunarian00;
	@Shadow
	Button button_giant00000;
	@Shadow
	Button button_celestial0;

	/**
	 * Present only to satisfy the Screen superclass. A mixin's constructor is never invoked as
	 * such.
	 */
	protected TechniqueRaceButtonsMixin(Component title) {
		super(title);
	}

	@Inject(method = "m_7856_()V", at = @At("TAIL"))
	private void movedRaces(CallbackInfo ci) {
		// The null check skips any button the screen did not create, so one absent entry does not
		// stop the others from being handled.
		for (Button button : new Button[]{button_cyborg, button_fishman000, button_lunarian00, button_giant00000, button_celestial0})
			if (button != null) {
				// Both flags are cleared as well as the widget being removed, so any other
				// reference to the button still sees them false.
				button.f_93623_ = false;
				button.f_93624_ = false;
				this.m_169411_(button);
			}
	}
}
