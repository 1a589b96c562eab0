/*
 * Replaces the minepiece gear-change procedure with this mod's ChangeGear2Procedure, on the side
 * where the level's f_46443_ flag is false.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.gear4.ElbaphGear4;
import com.obtevan.demoniclegends.gear5.StandaloneGears;
import com.obtevan.demoniclegends.gear5.procedures.ChangeGear2Procedure;
import com.obtevan.demoniclegends.joyboy.JoyboyEntity;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.ChangeGearProcedure", remap = false)
public abstract class StandaloneGearChangeMixin {

	private static void change(Entity entity, CallbackInfo info) {
		if (entity != null && !entity.m_9236_().f_46443_) {
			ChangeGear2Procedure.execute(entity.m_9236_(), entity);
			// A plain Wano Luffy that is not a JoyboyEntity also gets its Gear 4 state ticked and
			// its gears synced after the change.
			if (entity instanceof LuffyWanoCountryEntity luffy && !(entity instanceof JoyboyEntity)) {
				ElbaphGear4.tick(luffy);
				StandaloneGears.sync(luffy);
			}
			// The original is cancelled only on that side; a null entity, or a call on the other
			// side, runs it unchanged.
			info.cancel();
		}
	}

}
