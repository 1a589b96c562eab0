/*
 * Takes over the gear-change procedure for every non-null entity whose level has f_46443_ false,
 * running ChangeGear2Procedure in its place and cancelling the original. A LuffyWanoCountryEntity
 * that is not a JoyboyEntity and whose StandaloneGears form is 4 gets no change at all. Only an
 * exact LuffyWanoCountryEntity, not a subclass, is synced afterwards.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.gear5.StandaloneGears;
import com.obtevan.demoniclegends.gear5.procedures.ChangeGear2Procedure;
import com.obtevan.demoniclegends.joyboy.JoyboyEntity;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.ChangeGearProcedure", remap = false)
public abstract class StandaloneGearChangeMixin {
	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
	private static void change(Entity entity, CallbackInfo callback) {
		// A null entity, or one whose level has f_46443_ true, returns without cancelling, so the
		// original procedure runs.
		if (entity == null || entity.m_9236_().f_46443_)
			return;
		if (entity instanceof LuffyWanoCountryEntity luffy) {
			if (!(entity instanceof JoyboyEntity) && StandaloneGears.form(luffy) == 4) {
				callback.cancel();
				return;
			}
		}
		ChangeGear2Procedure.execute(entity.m_9236_(), entity);
		// The exact-class test keeps every subclass out of this sync, even though the gear change
		// above ran for it.
		if (entity instanceof LuffyWanoCountryEntity luffy && entity.getClass() == LuffyWanoCountryEntity.class)
			StandaloneGears.sync(luffy);
		callback.cancel();
	}
}
