/*
 * Changes the result of the size event for LuffyWanoCountryEntity when ElbaphGear4.form returns a
 * nonzero value. Form 1 gets dimensions 1.35 and 3.5 with eye height 2.9, and any other nonzero
 * form gets 1.05 and 3.2 with eye height 2.7.
 */
package com.obtevan.demoniclegends.gear4;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class LuffyGear4Bounds {
	@SubscribeEvent
	public static void size(EntityEvent.Size event) {
		// The class must match exactly, so subclasses keep their own size.
		if (event.getEntity().getClass() != LuffyWanoCountryEntity.class) {
			return;
		}
		int form = ElbaphGear4.form((LuffyWanoCountryEntity) event.getEntity());
		if (form == 0) {
			return;
		}
		event.setNewSize(EntityDimensions.m_20395_(form == 1 ? 1.35F : 1.05F, form == 1 ? 3.5F : 3.2F));
		event.setNewEyeHeight(form == 1 ? 2.9F : 2.7F);
	}
}
