/*
 * Applies the fruit rules to live entities. beforeEat guards the native eating of new-era fruits
 * and uses a per-entity meal record to ignore a repeat within the same tick. clear strips cooldown
 * effects, cooldown keys and the Fenrir transition timer; it runs every tick for creative players
 * holding a new-era fruit and through the operator-only /newera cooldown reset command. Other
 * helpers scale wind by bounty, hold dragons at fixed health and haki, and filter out cooldown
 * chat notices.
 */
package com.obtevan.demoniclegends.release;

import com.obtevan.demoniclegends.fenrir.FenrirController;
import com.obtevan.demoniclegends.fruits.FruitCatalog;
import com.obtevan.demoniclegends.update19817.Combat76;
import com.obtevan.demoniclegends.upgrade.NativeHumans;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class FruitRuntime1952 {
	/**
	 * Returns null when the entity lacks the player-variables capability; callers check for that.
	 */
	public static MinepieceModVariables.PlayerVariables vars(Entity entity) {
		return entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
	}

	public static boolean creative(Entity entity) { return entity instanceof Player player && player.m_7500_(); }
	public static String id(ItemStack stack) { return String.valueOf(ForgeRegistries.ITEMS.getKey(stack.m_41720_())); }

	/**
	 * Returns true to tell the caller to skip native eating. When it returns false, it has emptied
	 * PlayerDevilFruit and recorded the fruit id and game time under the NewEraFruitMeal1952 keys.
	 * A second call for the same fruit in the same tick therefore returns true.
	 */
	public static boolean beforeEat(Entity entity, ItemStack stack) {
		if (entity == null || stack == null) return false;
		String fruit = id(stack);
		if (!FruitRules1952.newEraFruit(fruit)) return false;
		MinepieceModVariables.PlayerVariables data = vars(entity);
		boolean existing = data != null && FruitCatalog.fruit(data.PlayerDevilFruit);
		boolean recent = entity.getPersistentData().m_128461_("NewEraFruitMeal1952").equals(fruit)
			&& entity.getPersistentData().m_128454_("NewEraFruitMealTick1952") == entity.m_9236_().m_46467_();
		if (FruitRules1952.skipNativeEating(true, entity.m_9236_().f_46443_, data != null, existing, recent)) return true;
		// data is non-null here because skipNativeEating returns true whenever variables are
		// absent.
		data.PlayerDevilFruit = ItemStack.f_41583_;
		entity.getPersistentData().m_128359_("NewEraFruitMeal1952", fruit);
		entity.getPersistentData().m_128356_("NewEraFruitMealTick1952", entity.m_9236_().m_46467_());
		return false;
	}

	public static boolean emptyFruit(ItemStack stack) { return !FruitCatalog.fruit(stack); }

	public static void notice(Player player, Component text, boolean overlay) {
		// Messages containing a cooldown phrase are dropped instead of being sent.
		if (FruitRules1952.cooldownNotice(text.getString())) return;
		player.m_5661_(text, overlay);
	}

	public static float windFactor(LivingEntity entity) {
		// Non-players get a neutral factor of 1; a player without variables gets 0.7, the same as
		// a bounty of zero.
		if (!(entity instanceof Player)) return 1F;
		MinepieceModVariables.PlayerVariables data = vars(entity);
		return data == null ? 0.7F : FruitRules1952.windFactor(data.PlayerBounty);
	}

	public static double health(double pieces, String id) { return Combat76.baseHealth(pieces, id); }

	private static void haki(LivingEntity entity, RegistryObject<MobEffect> registry) {
		var effect = registry.get();
		MobEffectInstance current = entity.m_21124_(effect);
		// The effect is reapplied when it is missing, not at amplifier 9, or within 40 ticks of
		// expiring, which keeps it running indefinitely. The old instance is removed first so the
		// 500-tick instance is applied fresh.
		if (current == null || current.m_19564_() != 9 || current.m_19557_() <= 40) {
			entity.m_21195_(effect);
			// The two false arguments make the effect non-ambient and hide its particles.
			entity.m_7292_(new MobEffectInstance(effect, 500, 9, false, false));
		}
	}

	public static void dragonStats(LivingEntity entity) {
		if (!(entity instanceof NativeHumans.Dragon)) return;
		AttributeInstance health = entity.m_21051_(Attributes.f_22276_);
		if (health != null) {
			if (health.m_22115_() != 500D) health.m_22100_(500D);
			// Written as a negated <= so that a NaN health is also reset to 500.
			if (!(entity.m_21223_() <= 500F)) entity.m_21153_(500F);
		}
		haki(entity, MinepieceModMobEffects.ARMAMENT_HAKI);
		haki(entity, MinepieceModMobEffects.OBSERVATION_HAKI);
		haki(entity, MinepieceModMobEffects.SOVEREIGN_HAKI);
	}

	public static void clear(LivingEntity entity) {
		entity.m_21195_(MinepieceModMobEffects.COOLDOWN_TIME.get());
		entity.m_21195_(MinepieceModMobEffects.COOLDOWN_TIME_BACK_STEP.get());
		entity.m_21195_(MinepieceModMobEffects.COOLDOWN_TIME_COMBAT.get());
		entity.m_21195_(MinepieceModMobEffects.COOLDOWN_TIME_FLY.get());
		entity.m_21195_(MinepieceModMobEffects.COOLDOWN_TIME_GUARD.get());
		entity.m_21195_(MinepieceModMobEffects.COOLDOWN_TIME_SECOND.get());
		CompoundTag data = entity.getPersistentData();
		// The key set is copied first because removing entries while iterating the live set would
		// fail.
		for (String key : new ArrayList<>(data.m_128431_()))
			if (FruitRules1952.cooldownKey(key)) data.m_128473_(key);
		FenrirController.State state = FenrirController.state(entity);
		// Also zeroes the Fenrir transition timer for entities that have that state.
		if (state != null) state.transitionReady = 0L;
	}

	public static void prepareCreative(Entity entity) {
		// Runs only on the server and only for creative players. Called from creativeTick, it
		// clears cooldowns at the end of every tick while a new-era fruit is held.
		if (!creative(entity) || entity.m_9236_().f_46443_) return;
		MinepieceModVariables.PlayerVariables data = vars(entity);
		if (data != null && FruitRules1952.newEraFruit(id(data.PlayerDevilFruit))) clear((LivingEntity) entity);
	}

	public static void creativeTick(TickEvent.PlayerTickEvent event) { if (event.phase == TickEvent.Phase.END) prepareCreative(event.player); }
	private static boolean op(CommandSourceStack source) { return source.m_6761_(2); }
	private static Component feedback() { return Component.m_237113_("MinePiece cooldowns reset to 0."); }
	private static int self(CommandContext<CommandSourceStack> context) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
		CommandSourceStack source = context.getSource();
		// Rechecks permission level 2 even though the command node already requires it, and
		// returns 0 when the check fails.
		if (!op(source)) return 0;
		clear(source.m_81375_());
		source.m_288197_(FruitRuntime1952::feedback, false);
		return 1;
	}

	private static int targets(CommandContext<CommandSourceStack> context) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
		CommandSourceStack source = context.getSource();
		if (!op(source)) return 0;
		int count = 0;
		// Only living targets are cleared and counted. The count becomes the command result, and
		// the feedback is sent even when the count is 0.
		for (Entity entity : EntityArgument.m_91461_(context, "targets")) if (entity instanceof LivingEntity living) { clear(living); count++; }
		source.m_288197_(FruitRuntime1952::feedback, false);
		return count;
	}

	public static void register(RegisterCommandsEvent event) {
		// "/newera cooldown reset" clears the sender; adding targets clears those entities
		// instead. The cooldown branch requires permission level 2.
		event.getDispatcher().register(Commands.m_82127_("newera")
			.then(Commands.m_82127_("cooldown").requires(FruitRuntime1952::op)
				.then(Commands.m_82127_("reset").executes(FruitRuntime1952::self)
					.then(Commands.m_82129_("targets", EntityArgument.m_91460_()).executes(FruitRuntime1952::targets)))));
	}
}
