/*
 * Runs on the mod event bus while entity attributes are being modified. It gives every living
 * entity type that Rules19521.fixedHealth maps to a positive value that value as its default max
 * health. Types with no registry key, or with a value of zero or less, keep whatever default they
 * had.
 */
package com.obtevan.demoniclegends.update19521;

import com.obtevan.demoniclegends.update1958.HealthLimit1958;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class AttributeDefaults19521 {
	private AttributeDefaults19521() {}

	@SubscribeEvent
	public static void defaults(EntityAttributeModificationEvent event) {
		// HealthLimit1958.ensure runs before any event.add call, once per event rather than once
		// per type.
		HealthLimit1958.ensure(Attributes.f_22276_, RangedAttribute.class);
		for (EntityType<? extends LivingEntity> type : event.getTypes()) {
			ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
			if (id == null)
				continue;
			// The registry id is passed as its full namespace:path string, which is the form
			// Rules19521.fixedHealth is keyed on.
			double health = Rules19521.fixedHealth(id.toString());
			if (health > 0)
				event.add(type, Attributes.f_22276_, health);
		}
	}
}
