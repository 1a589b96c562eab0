/*
 * Makes the Yami Yami fruit the entity's current Devil Fruit and grants the fruit-user effect. It
 * does nothing for a null entity or when that item id is not registered.
 */
package com.obtevan.demoniclegends.hak19525.procedures;

import com.obtevan.demoniclegends.update19546.DualFruitRule19546;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Choosing Blackbeard gives the Yami Yami no Mi as the current Devil Fruit, with the fruit-user
 * effect. Without that fruit registered, nothing changes.
 */
public class SelectMarshallDTeachProcedure {

	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		Item yami = ForgeRegistries.ITEMS.getValue(new ResourceLocation(DualFruitRule19546.YAMI));
		// A missing id can come back as air rather than null, so both count as not registered.
		if (yami == null || yami == Items.f_41852_)
			return;
		entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(capability -> {
			capability.PlayerDevilFruit = new ItemStack(yami);
			// Syncing sends the changed variables, so the client also sees the new fruit.
			capability.syncPlayerVariables(entity);
		});
		// The effect is added only on the server, for Integer.MAX_VALUE ticks at amplifier 0, not
		// ambient and with particles hidden.
		if (entity instanceof LivingEntity living && !world.m_5776_())
			living.m_7292_(new MobEffectInstance(MinepieceModMobEffects.DEVIL_FRUIT_USER.get(), Integer.MAX_VALUE, 0, false, false));
	}
}
