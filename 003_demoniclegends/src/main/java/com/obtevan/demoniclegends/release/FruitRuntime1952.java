/*
 * Static helpers built on the Minepiece player-variables capability. beforeEat decides whether
 * native eating of a new-era fruit is skipped; otherwise it blanks the stored fruit and records
 * the meal in persistent data. clear strips cooldown effects, cooldown-keyed persistent tags and
 * the Fenrir transition timer, and both the creative tick hook and the op-only "newera cooldown
 * reset" command lead into it. Other helpers scale wind by bounty, pin dragon health to 500 and
 * keep three haki effects refreshed.
 */
package com.obtevan.demoniclegends.release;

import com.obtevan.demoniclegends.fenrir.FenrirController;
import com.obtevan.demoniclegends.fruits.FruitCatalog;
import com.obtevan.demoniclegends.upgrade.NativeHumans;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class FruitRuntime1952 {
	/**
	 * Returns null when the entity lacks the capability, so every caller must null-check the
	 * result.
	 */
	public static MinepieceModVariables.PlayerVariables vars(Entity entity) {
		return entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
	}

	public static boolean creative(Entity entity) {
		return entity instanceof Player player && player.m_7500_();
	}

	public static String id(ItemStack stack) {
		var key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
		return String.valueOf(key);
	}

	/**
	 * Returns true only when FruitRules1952.skipNativeEating says to skip. It returns false for
	 * null input, for a fruit that is not new-era, or after recording the meal, and in those cases
	 * the native eating path continues.
	 */
	public static boolean beforeEat(Entity entity, ItemStack food) {
		if (entity == null || food == null)
			return false;
		var raw = id(food);
		if (!FruitRules1952.newEraFruit(raw))
			return false;
		var vars = vars(entity);
		var rawEaten = vars != null && FruitCatalog.fruit(vars.PlayerDevilFruit);
		// Same fruit already eaten in this game tick
		var duplicate = entity.getPersistentData().m_128461_("NewEraFruitMeal1952").equals(raw)
				&& entity.getPersistentData().m_128454_("NewEraFruitMealTick1952") == entity.m_9236_().m_46467_();
		// The first argument is always true; the client flag, whether the capability exists, an
		// already-held fruit and the same-tick duplicate test go to the rule, which makes the
		// decision.
		if (FruitRules1952.skipNativeEating(true, entity.m_9236_().f_46443_, vars != null, rawEaten, duplicate))
			return true;
		vars.PlayerDevilFruit = ItemStack.f_41583_;
		// Storing the item id and the game time here lets a second call for the same item within
		// this tick be detected as a duplicate.
		entity.getPersistentData().m_128359_("NewEraFruitMeal1952", raw);
		entity.getPersistentData().m_128356_("NewEraFruitMealTick1952", entity.m_9236_().m_46467_());
		return false;
	}

	public static boolean emptyFruit(ItemStack stack) {
		return !FruitCatalog.fruit(stack);
	}

	public static void notice(Player player, Component message, boolean overlay) {
		if (FruitRules1952.cooldownNotice(message.getString()))
			return;
		player.m_5661_(message, overlay);
	}

	public static float windFactor(LivingEntity living) {
		if (living instanceof Player player) {
			var vars = vars(player);
			// Players without the capability get a fixed 0.7, while non-players always keep the
			// full factor of 1.
			return vars == null ? 0.7f : FruitRules1952.windFactor(vars.PlayerBounty);
		}
		return 1f;
	}

	public static double health(double base, String rank) {
		// Only the exact rank "dragon" overrides the base, so health(40, "dragon") is 500 and
		// health(40, "pirate") is 40.
		return "dragon".equals(rank) ? 500 : base;
	}

	private static void haki(LivingEntity living, RegistryObject<MobEffect> supplier) {
		var effect = supplier.get();
		var current = living.m_21124_(effect);
		// The effect is refreshed when it is absent, its level is not 9, or 40 or fewer of its
		// ticks remain. The old instance is removed first, then a fresh 500-tick, level-9 instance
		// is added.
		if (current == null || current.m_19564_() != 9 || current.m_19557_() <= 40) {
			living.m_21195_(effect);
			living.m_7292_(new MobEffectInstance(effect, 500, 9, false, false));
		}
	}

	public static void dragonStats(LivingEntity living) {
		if (!(living instanceof NativeHumans.Dragon))
			return;
		var health = living.m_21051_(Attributes.f_22276_);
		if (health != null) {
			if (health.m_22115_() != 500)
				health.m_22100_(500);
			// The negated comparison also clamps a NaN health down to 500, because a plain
			// greater-than test would let NaN through.
			if (!(living.m_21223_() <= 500))
				living.m_21153_(500);
		}
		haki(living, MinepieceModMobEffects.ARMAMENT_HAKI);
		haki(living, MinepieceModMobEffects.OBSERVATION_HAKI);
		haki(living, MinepieceModMobEffects.SOVEREIGN_HAKI);
	}

	public static void clear(LivingEntity living) {
		living.m_21195_(MinepieceModMobEffects.COOLDOWN_TIME.get());
		living.m_21195_(MinepieceModMobEffects.COOLDOWN_TIME_BACK_STEP.get());
		living.m_21195_(MinepieceModMobEffects.COOLDOWN_TIME_COMBAT.get());
		living.m_21195_(MinepieceModMobEffects.COOLDOWN_TIME_FLY.get());
		living.m_21195_(MinepieceModMobEffects.COOLDOWN_TIME_GUARD.get());
		living.m_21195_(MinepieceModMobEffects.COOLDOWN_TIME_SECOND.get());
		var data = living.getPersistentData();
		// Loops over a copy of the key set because matching keys are removed inside the loop.
		for (var key : new ArrayList<>(data.m_128431_()))
			if (FruitRules1952.cooldownKey(key))
				data.m_128473_(key);
		var fen = FenrirController.state(living);
		if (fen != null)
			fen.transitionReady = 0L;
	}

	public static void prepareCreative(Entity entity) {
		// Acts on the server side only, and only for players passing creative() who hold a new-era
		// fruit, so their cooldowns are cleared on every tick.
		if (creative(entity) && !entity.m_9236_().f_46443_) {
			var vars = vars(entity);
			if (vars != null && FruitRules1952.newEraFruit(id(vars.PlayerDevilFruit)))
				clear((LivingEntity) entity);
		}
	}

	public static void creativeTick(TickEvent.PlayerTickEvent event) {
		// Only the END phase acts, so the clearing runs once per tick rather than twice.
		if (event.phase == TickEvent.Phase.END)
			prepareCreative(event.player);
	}

	private static boolean op(CommandSourceStack s) {
		// Permission level 2 gates both the root literal and each handler.
		return s.m_6761_(2);
	}

	private static Component feedback() {
		return Component.m_237113_("MinePiece cooldowns reset to 0.");
	}

	private static int self(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
		var s = c.getSource();
		if (op(s)) {
			clear(s.m_81375_());
			s.m_288197_(FruitRuntime1952::feedback, false);
			return 1;
		}
		return 0;
	}

	private static int targets(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
		var s = c.getSource();
		if (op(s)) {
			int n = 0;
			for (var entity : EntityArgument.m_91461_(c, "targets"))
				if (entity instanceof LivingEntity living) {
					clear(living);
					n++;
				}
			s.m_288197_(FruitRuntime1952::feedback, false);
			// Returns the count of living targets cleared. Non-living entities are skipped and not
			// counted, and the feedback is sent even when the count is zero.
			return n;
		}
		return 0;
	}

	public static void register(RegisterCommandsEvent event) {
		// Builds /newera cooldown reset [targets]: without targets it resets the caller, and with
		// targets it resets each selected living entity.
		event.getDispatcher()
				.register((LiteralArgumentBuilder) ((LiteralArgumentBuilder) Commands.m_82127_("newera").requires(FruitRuntime1952::op))
						.then(Commands.m_82127_("cooldown").then(
								((LiteralArgumentBuilder) Commands.m_82127_("reset").executes(FruitRuntime1952::self))
										.then(Commands.m_82129_("targets", EntityArgument.m_91460_())
												.executes(FruitRuntime1952::targets)))));
	}
}
