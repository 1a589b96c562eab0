/*
 * Runs the Fenrir transformation and move set on the server, both for players whose devil fruit is
 * the Fenrir fruit and for Garling NPCs. Forge events feed tick(), which first enforces any
 * Binding on the entity and then calls update(). update() keeps the in-memory State in line with
 * the FORM tag, charges upkeep and regeneration, and then either advances the current Cast through
 * castTick() or, for Garlings, runs ai(). Player input arrives through press, select, cycleForm
 * and holdInput; NPC input comes from ai. Every one of these reaches changeForm or start, which
 * check eligibility, cooldowns and energy before switching form or creating a Cast.
 * Persistent-data keys listed in SYNC_KEYS carry the animation state to clients through
 * FenrirNetwork and, for players, through publishPlayer.
 */
package com.obtevan.demoniclegends.fenrir;

import com.obtevan.demoniclegends.CombatFixes;
import com.obtevan.demoniclegends.FlameAbility;
import com.obtevan.demoniclegends.FlameNetwork;
import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.PlayerMorphs;
import com.obtevan.demoniclegends.balance.CombatBalance;
import com.obtevan.demoniclegends.fruits.CrewFruitCombat;
import com.obtevan.demoniclegends.release.FruitRuntime1952;
import com.obtevan.demoniclegends.standalone.Covenant;
import com.obtevan.demoniclegends.standalone.CovenantSuppression;
import com.obtevan.demoniclegends.systems.NativeCooldown;
import com.obtevan.demoniclegends.upgrade.IcePrison;
import com.obtevan.demoniclegends.upgrade.LokiStyle;
import com.obtevan.demoniclegends.upgrade.NativeHumans;
import com.obtevan.demoniclegends.upgrade.Possession;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;
import com.obtevan.neronaimu.MinePieceCombat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.TechniqueDecideProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class FenrirController {
	/**
	 * These kinds mark form states that belong to this controller, so clearing removes only those;
	 * no other form uses them (12 to 15 are the Spider's, Cthulhu's, the Genie's and the forest's).
	 */
	public static final int LEGACY_HYBRID_KIND = 16;
	/**
	 * publishPlayer publishes player forms with this kind. Both it and clear() remove a FruitForms
	 * state only when its kind is this one or LEGACY_HYBRID_KIND.
	 */
	public static final int BEAST_KIND = 17;
	public static final int FRUIT_KIND = 9;
	/**
	 * Stores the form number. form() treats only 2 as transformed, and stateOrCreate rewrites a
	 * stored 1 back to 0.
	 */
	public static final String FORM = "FenrirForm173";
	/**
	 * Holds 0 when idle, the move ordinal plus 1 during a move, 40 plus the combo step during a
	 * basic attack, and 50 for the transformation pose that update() resets.
	 */
	public static final String ACTION = "FenrirAction173";
	/**
	 * The tick at which the current action began. crouch() measures the animation age from it.
	 */
	public static final String START = "FenrirActionStart173";
	/**
	 * The tick at which rage ends. A value of 0 or any past tick means no rage, and every rage
	 * check compares it against now.
	 */
	public static final String RAGE = "FenrirRageUntil173";
	/**
	 * The cast target's UUID as a string, or an empty string when there is no target. finish()
	 * removes it.
	 */
	public static final String TARGET = "FenrirTarget173";
	/**
	 * Written on the bound entity, not on the caster, so that track() can send binding visuals to
	 * players who start watching it.
	 */
	public static final String BOUND = "FenrirBoundUntil173";
	/**
	 * Lists every key clear() wipes and every key publishPlayer copies into the form's animation
	 * tag. A new client-visible key must be added here, or it will survive clear() and be missing
	 * from player form state.
	 */
	public static final String[] SYNC_KEYS = {
			FORM, ACTION, START, RAGE, TARGET, BOUND, "FenrirReformUntil173",
			"FenrirBindX173", "FenrirBindY173", "FenrirBindZ173",
			"FenrirAimX173", "FenrirAimY173", "FenrirAimZ173",
			"FenrirStrikeX173", "FenrirStrikeY173", "FenrirStrikeZ173",
			"FenrirShake173", "FenrirLightning180", "FenrirChargeLaunch181", "FenrirMoonShatter181",
			"FenrirMoonX181", "FenrirMoonY181", "FenrirMoonZ181",
			"FenrirImpactX181", "FenrirImpactY181", "FenrirImpactZ181",
			"FenrirMoonYaw181", "FenrirChargeYaw181",
			"FenrirSolarX182", "FenrirSolarY182", "FenrirSolarZ182", "FenrirSolarImpact182",
			"FenrirHowlRelease182", "FenrirMeleeRate182",
			"FenrirBeamX183", "FenrirBeamY183", "FenrirBeamZ183", "FenrirBeamEndX183",
			"FenrirBeamEndY183", "FenrirBeamEndZ183", "FenrirBeamUntil183"
	};
	/**
	 * Weak keys let an entry disappear once its entity is collected. Entries are still removed
	 * explicitly by clear() and by stopped().
	 */
	private static final Map<LivingEntity, State> STATES = new WeakHashMap<>();
	/**
	 * Keyed by the bound target. Each Binding records its caster in owner so that clear() can
	 * release every target that a dying or leaving caster holds.
	 */
	private static final Map<LivingEntity, Binding> BINDINGS = new WeakHashMap<>();
	/**
	 * Fixed ids mean modifier() can remove and re-add by id, so repeated form or rage updates
	 * replace a modifier instead of stacking it.
	 */
	private static final UUID SPEED = uuid(1);
	private static final UUID DAMAGE = uuid(2);
	private static final UUID ATTACK = uuid(3);
	private static final UUID RESIST = uuid(4);
	private static final UUID HEALTH = uuid(5);
	private static final UUID RAGE_SPEED = uuid(6);
	private static final UUID RAGE_DAMAGE = uuid(7);
	private static final UUID SENSE = uuid(8);
	private static final UUID RAGE_ATTACK = uuid(9);
	/**
	 * clear() removes each of these ids from the six attributes it touches, whichever form or rage
	 * state the entity was in.
	 */
	private static final UUID[] MODIFIERS = {
			SPEED, DAMAGE, ATTACK, RESIST, HEALTH, RAGE_SPEED, RAGE_DAMAGE, SENSE, RAGE_ATTACK
	};

	/**
	 * Appends the single-digit suffix to one shared prefix, so the nine ids differ only in their
	 * last character.
	 */
	private static UUID uuid(int suffix) {
		return UUID.fromString("ed173000-0635-4f01-8025-00000000000" + suffix);
	}

	public static boolean garling(Entity entity) {
		return entity instanceof NativeHumans.Garling;
	}

	/**
	 * Returns false for null, when the fruit item is not registered, or when the entity has no
	 * player-variables capability.
	 */
	public static boolean fruit(Entity entity) {
		return entity != null && FenrirRegistry.FRUIT.isPresent()
				&& entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
						.map(value -> value.PlayerDevilFruit.m_150930_(FenrirRegistry.FRUIT.get()))
						.orElse(false);
	}

	/**
	 * Any stored value other than 2 reads as 0, so a legacy 1 is treated as human form.
	 */
	public static int form(Entity entity) {
		return entity != null && entity.getPersistentData().m_128451_(FORM) == 2 ? 2 : 0;
	}

	/**
	 * Requires both the stored form and a body that can carry it. A non-Garling mob with FORM 2
	 * does not count.
	 */
	public static boolean transformed(Entity entity) {
		return form(entity) > 0 && (garling(entity) || entity instanceof Player);
	}

	public static State state(LivingEntity entity) { return STATES.get(entity); }

	/**
	 * True while a cast runs or until transformUntil. changeForm sets transformUntil to the
	 * current tick, so a form change alone ends busy immediately.
	 */
	public static boolean busy(Entity entity) {
		return entity instanceof LivingEntity living
				&& (state(living) != null && (state(living).cast != null || now(entity) < state(living).transformUntil));
	}

	/**
	 * A Garling is under this controller's control while it is in beast form or mid-action.
	 */
	public static boolean controlsNative(Entity entity) {
		return garling(entity) && (form(entity) == 2 || busy(entity));
	}

	/**
	 * The level tick counter. Every timer in this class is in ticks, 20 per second, as the
	 * cooldown message in start() shows.
	 */
	private static long now(Entity entity) { return entity.m_9236_().m_46467_(); }

	private static boolean allowed(LivingEntity entity) { return allowed(entity, false); }

	/**
	 * The shatter flag lets a frozen or stunned entity still start Shatter. For a Mob, failing the
	 * m_21525_ test is tolerated only when the entity is shattering out of an ice prison.
	 */
	private static boolean allowed(LivingEntity entity, boolean shatter) {
		return entity.m_6084_() && !entity.m_5833_() && (fruit(entity) || garling(entity))
				&& !SeaWeakness.blocked(entity)
				&& (shatter || !IcePrison.frozen(entity) && !entity.m_21023_(MinepieceModMobEffects.STUN.get()))
				&& (!(entity instanceof Mob mob) || !mob.m_21525_() || shatter && IcePrison.frozen(entity));
	}

	/**
	 * Only players see feedback. Garling failures are silent, and ai simply tries its next choice.
	 */
	private static void message(LivingEntity entity, String text) {
		if (entity instanceof ServerPlayer player)
			FruitRuntime1952.notice(player, Component.m_237113_(text), true);
	}

	/**
	 * Players may pick any move. NPCs are limited to moves whose supports() accepts their current
	 * form.
	 */
	public static boolean available(LivingEntity entity, FenrirMove move) {
		return entity instanceof ServerPlayer || move.supports(form(entity));
	}

	/**
	 * floorMod keeps the index in range for negative or oversized values. With N moves, a stored
	 * -1 selects N-1, and N+2 selects 2.
	 */
	public static int selected(Entity entity) {
		return entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
				.map(value -> Math.floorMod((int) value.PlayerSelectNumber, FenrirMove.values().length)).orElse(0);
	}

	/**
	 * Scales a base cost by the player's maximum energy through FenrirMove.energy. An entity
	 * without the capability pays the base amount.
	 */
	public static double cost(LivingEntity entity, double base) {
		return entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
				.map(value -> FenrirMove.energy(base, value.PlayerEnergyMAX)).orElse(base);
	}

	/**
	 * Players pay the scaled cost through FruitAbility. NPCs draw from State.energy with a 1e-7
	 * tolerance, so 49.99999995 energy still covers a cost of 50 and is clamped to 0 rather than
	 * going negative.
	 */
	private static boolean pay(LivingEntity entity, double base) {
		if (entity instanceof ServerPlayer player)
			return FruitAbility.spend(player, cost(player, base));
		State state = stateOrCreate(entity);
		if (state.energy + 1.0E-7 < base) return false;
		state.energy = Math.max(0.0, state.energy - base);
		return true;
	}

	/**
	 * Charge and Shatter have flat configured costs that do not scale with the player's energy
	 * maximum.
	 */
	private static boolean actualCost(FenrirMove move) {
		return move == FenrirMove.CHARGE || move == FenrirMove.SHATTER;
	}

	public static double energyCost(LivingEntity caster, FenrirMove move) {
		return actualCost(move) ? FenrirConfig.cost(move) : cost(caster, FenrirConfig.cost(move));
	}

	/**
	 * Flat-cost moves skip the scaling in cost(). Every other move goes through pay(), which
	 * scales it for players.
	 */
	private static boolean payMove(LivingEntity entity, FenrirMove move) {
		if (!actualCost(move)) return pay(entity, FenrirConfig.cost(move));
		double amount = energyCost(entity, move);
		if (entity instanceof ServerPlayer player) return FruitAbility.spend(player, amount);
		State state = stateOrCreate(entity);
		if (state.energy + 1.0E-7 < amount) return false;
		state.energy -= amount;
		return true;
	}

	/**
	 * Ignored on the client and while busy, so the HUD selection cannot change mid-action.
	 * select(entity, 0) is also used only to refresh the displayed name and cost.
	 */
	public static void select(Entity entity, int delta) {
		if (!(entity instanceof LivingEntity living) || entity.m_9236_().f_46443_ || busy(entity))
			return;
		// Steps in the direction of delta, skipping moves that available() rejects. With N moves,
		// a delta of -1 from 0 tries N-1, then N-2, and so on, for at most N tries. If no move is
		// available, it keeps the last candidate.
		int selected = Math.floorMod(selected(entity) + delta, FenrirMove.values().length);
		int direction = delta < 0 ? -1 : 1;
		for (int tries = 0; tries < FenrirMove.values().length && !available(living, FenrirMove.at(selected)); tries++)
			selected = Math.floorMod(selected + direction, FenrirMove.values().length);
		FenrirMove move = FenrirMove.at(selected);
		entity.getPersistentData().m_128405_("LegendsFruitSelect", selected);
		double adjustedCost = energyCost(living, move);
		// While transformed, selecting Beast means returning to human form, which changeForm does
		// not charge for, so the HUD shows a cost of 0 and a different label.
		if (move == FenrirMove.BEAST && form(entity) == 2)
			adjustedCost = 0.0;
		TechniqueDecideProcedure.execute(entity, false, false, adjustedCost, selected,
				move == FenrirMove.BEAST && form(entity) == 2 ? "Return to Human Form" : move.title);
		// A copy that the lambda below can capture. The variable above is reassigned, so it cannot
		// be captured directly.
		double exposedCost = adjustedCost;
		entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(value -> {
			value.PlayerSelectCost = exposedCost;
			value.PlayerSelectCostOrgin = exposedCost;
			value.syncPlayerVariables(entity);
		});
	}

	/**
	 * Fires the selected move at a target found within 40 blocks. FenrirSpace.target may return
	 * null, and move-specific range checks in start() deal with that.
	 */
	public static boolean press(ServerPlayer player) {
		FruitRuntime1952.prepareCreative(player);
		return start(player, FenrirMove.at(selected(player)), FenrirSpace.target(player, 40.0));
	}

	/**
	 * Reads the in-memory form, not the tag, to choose the toggle direction. Only the
	 * transformation passes the Beast move, which carries the cost and cooldown.
	 */
	public static boolean cycleForm(ServerPlayer player) {
		State state = stateOrCreate(player);
		return changeForm(player, state.form == 2 ? 0 : 2, state.form == 2 ? null : FenrirMove.BEAST);
	}

	public static boolean changeForm(LivingEntity entity, int target, FenrirMove transformationMove) {
		return changeForm(entity, target, transformationMove, false);
	}

	/**
	 * Checks run in a fixed order: eligibility, busy and mount checks (skipped when forced), other
	 * body or transformation states, no-op, then the cost of transforming. Only after all of them
	 * pass does it mutate state, tags, modifiers and size, and broadcast.
	 */
	private static boolean changeForm(LivingEntity entity, int target, FenrirMove transformationMove, boolean forced) {
		FruitRuntime1952.prepareCreative(entity);
		if (!(entity.m_9236_() instanceof ServerLevel level)) return false;
		// Only forms 0 and 2 are valid. Entering beast form needs allowed(), while leaving it
		// needs only a living entity.
		if ((target != 0 && target != 2) || target > 0 && !allowed(entity) || target == 0 && !entity.m_6084_())
			return false;
		State state = stateOrCreate(entity);
		long now = now(entity);
		if (!forced && (state.cast != null || now < state.transitionReady || now < state.transformUntil
				|| MinePieceCombat.skillActive(entity))) {
			message(entity, "Finish the current action before changing form.");
			return false;
		}
		if (!forced && (entity.m_20159_() || entity.m_20160_())) {
			message(entity, "Dismount before transforming.");
			return false;
		}
		// Even a forced revert is refused while the player is possessing, in Loki style, or inside
		// another avatar.
		if (entity instanceof ServerPlayer player && (Possession.session(player) != null
				|| LokiStyle.active(player) || PlayerMorphs.avatar(player) != null
				|| FlameAbility.avatar(player) != null)) {
			message(entity, "Leave your current body or transformation first.");
			return false;
		}
		// Asking for the current form returns false without side effects, because the earlier
		// checks mutate nothing.
		if (target == state.form) return false;
		// start() sets AbilityAutoForm188 when it transforms a player automatically. In that case
		// the cooldown, space check and energy cost are all skipped, and leaving the form never
		// pays.
		if (target > 0 && !entity.getPersistentData().m_128471_("AbilityAutoForm188")) {
			FenrirMove form = FenrirMove.BEAST;
			if (transformationMove == null) transformationMove = form;
			if (now < NativeCooldown.until(entity, form.key())) {
				message(entity, "That transformation is cooling down.");
				return false;
			}
			// The box is 6.24 wide and 13.26 tall, the same size that size() and publishPlayer
			// give the beast body. It starts 0.05 above the feet so that the floor itself does not
			// count as an obstruction.
			double width = 6.24;
			AABB box = new AABB(entity.m_20185_() - width / 2.0, entity.m_20186_() + 0.05,
					entity.m_20189_() - width / 2.0, entity.m_20185_() + width / 2.0,
					entity.m_20186_() + 13.26, entity.m_20189_() + width / 2.0);
			if (!FenrirSpace.clear(level, entity, box)) {
				message(entity, "Fenrir needs open space above and around the body.");
				return false;
			}
			if (!pay(entity, FenrirConfig.cost(form))) {
				message(entity, "Not enough MinePiece energy.");
				return false;
			}
			// The cooldown starts only after payment succeeds, so a failed transformation does not
			// lock the move.
			NativeCooldown.start(entity, form.key(), form.cooldown);
		}
		state.form = target;
		// Leaving the form ends rage at once. rage(…, 0) also opens the 40-tick reform window.
		if (target == 0) rage(entity, 0L);
		if (garling(entity)) {
			// A Garling holds beast form for at least 300 ticks plus a random extra before ai may
			// revert it, and reconsiders shifting after a further 160 ticks plus a random extra.
			// Both values are cleared or reset on reverting.
			state.wolfUntil = target == 2 ? now + 300L + entity.m_217043_().m_188503_(201) : 0L;
			state.nextShift = now + 160L + entity.m_217043_().m_188503_(161);
		}
		if (target > 0) entity.m_20242_(false);
		// A 10-tick lockout before the next form change. transformUntil is set to now, so busy()
		// is not held by the change itself.
		state.transitionReady = now + 10L;
		state.transformUntil = now;
		entity.getPersistentData().m_128405_(FORM, target);
		entity.getPersistentData().m_128405_(ACTION, 0);
		entity.getPersistentData().m_128356_(START, now);
		entity.getPersistentData().m_128356_("FenrirTransformReady173", state.transitionReady);
		// Attribute modifiers are rebuilt for the new form before the size refresh, and the
		// entity's health ratio is preserved inside modifiers().
		modifiers(entity, target);
		entity.m_6210_(); entity.f_19789_ = 0.0F;
		if (entity instanceof Mob mob) { mob.m_21573_().m_26573_(); mob.m_274367_(target == 2 ? 2.1F : 1.0F); }
		if (entity instanceof ServerPlayer player) publishPlayer(player);
		FenrirNetwork.sync(entity);
		if (target > 0) {
			FenrirEffects.sound(entity, target == 2 ? "howl" : "growl", 1.6F, 0.8F);
			FenrirEffects.ring(level, entity.m_20182_(), target == 2 ? 3.0 : 1.5, FenrirEffects.GOLD, 16);
			FenrirEffects.point(level, entity.m_20182_().m_82520_(0, target == 2 ? 5.0 : 2.0, 0),
					FenrirEffects.DARK, 18, target == 2 ? 3.0 : 1.5);
		}
		// Refreshes the HUD so that the Beast entry flips between its move title and "Return to
		// Human Form".
		select(entity, 0);
		return true;
	}

	/**
	 * Stamps the strike tick so clients can time the flash, then spawns the bolt and thunder at
	 * the impact point.
	 */
	private static void lightning(LivingEntity caster, ServerLevel level, Vec3 impact, long now) {
		caster.getPersistentData().m_128356_("FenrirLightning180", now);
		FenrirNetwork.sync(caster); FenrirEffects.bolt(level, impact); FenrirEffects.thunder(level, impact);
	}

	/**
	 * Removes any modifier with this id and re-adds it only when the amount is nonzero. Passing 0
	 * therefore clears it, and repeated calls never stack.
	 */
	private static void modifier(LivingEntity entity, Attribute attribute, UUID id, String name,
			double amount, AttributeModifier.Operation operation) {
		AttributeInstance instance = entity.m_21051_(attribute); if (instance == null) return;
		instance.m_22120_(id);
		if (amount != 0.0) instance.m_22125_(new AttributeModifier(id, name, amount, operation));
	}

	/**
	 * Only for Garlings. On entering beast form with a base attack speed of 0 or less, it saves
	 * the original once and sets the base to 4. update() calls this every tick, and the later
	 * calls do nothing because the base is then above 0. Returning to human form restores the
	 * saved value and deletes the key.
	 */
	private static void attackBase(LivingEntity entity, int targetForm) {
		if (!garling(entity)) return;
		AttributeInstance speed = entity.m_21051_(Attributes.f_22283_); if (speed == null) return;
		CompoundTag data = entity.getPersistentData();
		if (targetForm == 2 && speed.m_22115_() <= 0.0) {
			if (!data.m_128441_("FenrirBaseAttackSpeed182")) data.m_128347_("FenrirBaseAttackSpeed182", speed.m_22115_());
			speed.m_22100_(4.0);
		} else if (targetForm == 0 && data.m_128441_("FenrirBaseAttackSpeed182")) {
			speed.m_22100_(data.m_128459_("FenrirBaseAttackSpeed182"));
			data.m_128473_("FenrirBaseAttackSpeed182");
		}
	}

	/**
	 * until = 0 ends rage and opens a 40-tick reform window. Any future tick starts rage and
	 * closes the window. MULTIPLY_TOTAL adds 0.30 as ×1.3 movement, 0.20 as ×1.2 damage and 0.15
	 * as ×1.15 attack speed, and each applies only while until is in the future.
	 */
	private static void rage(LivingEntity entity, long until) {
		entity.getPersistentData().m_128356_(RAGE, until);
		entity.getPersistentData().m_128356_("FenrirReformUntil173", until == 0L ? now(entity) + 40L : 0L);
		modifier(entity, Attributes.f_22279_, RAGE_SPEED, "Gleipnir speed", until > now(entity) ? 0.30 : 0.0, AttributeModifier.Operation.MULTIPLY_TOTAL);
		modifier(entity, Attributes.f_22281_, RAGE_DAMAGE, "Gleipnir strength", until > now(entity) ? 0.20 : 0.0, AttributeModifier.Operation.MULTIPLY_TOTAL);
		modifier(entity, Attributes.f_22283_, RAGE_ATTACK, "Gleipnir attack speed", until > now(entity) ? 0.15 : 0.0, AttributeModifier.Operation.MULTIPLY_TOTAL);
		FenrirNetwork.sync(entity);
	}

	/**
	 * In human form it removes only FruitForms states of this controller's two kinds, leaving
	 * other forms alone. In beast form it snapshots the current SYNC_KEYS values into a form
	 * state.
	 */
	public static void publishPlayer(ServerPlayer player) {
		if (form(player) == 0) {
			FruitForms.State current = FruitForms.state(player);
			if (current != null && (current.kind() == LEGACY_HYBRID_KIND
					|| current.kind() == BEAST_KIND)) FruitForms.clear(player);
			return;
		}
		CompoundTag animation = new CompoundTag();
		for (String key : SYNC_KEYS) {
			Tag value = player.getPersistentData().m_128423_(key);
			// Copies each tag so the published state does not change when the persistent data is
			// later updated.
			if (value != null) animation.m_128365_(key, value.m_6426_());
		}
		FruitForms.State state = new FruitForms.State(
				player.m_19879_(), player.m_20148_(), BEAST_KIND, -1,
				6.24F, 13.26F, 11.856F, 20.280000686645508, animation);
		// Skips re-applying and resending when nothing changed. This matters because animate,
		// finish and update call it repeatedly.
		if (state.equals(FruitForms.state(player))) return;
		FruitForms.apply(player, state);
		FlameNetwork.CHANNEL.send(
				PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), state);
	}

	/**
	 * Gates run in order: eligibility, the Beast shortcut, an automatic transformation for players
	 * in human form, busy and guard state, form support, cooldown, range and target checks,
	 * per-dimension caps, then payment. Payment comes last, so any earlier refusal costs nothing.
	 */
	public static boolean start(LivingEntity entity, FenrirMove move, LivingEntity target) {
		FruitRuntime1952.prepareCreative(entity);
		if (!(entity.m_9236_() instanceof ServerLevel level) || !allowed(entity, move == FenrirMove.SHATTER)) return false;
		if (move == FenrirMove.BEAST)
			return changeForm(entity, form(entity) == 2 ? 0 : 2, move);
		int original = form(entity);
		if (entity instanceof ServerPlayer && original == 0) {
			if (!NativeCooldown.ready(entity)) return false;
			// The flag makes changeForm skip cost, cooldown and space for this automatic
			// transformation. The finally block removes the flag even when changeForm returns
			// false.
			entity.getPersistentData().m_128379_("AbilityAutoForm188", true);
			try { if (!changeForm(entity, 2, null)) return false; }
			finally { entity.getPersistentData().m_128473_("AbilityAutoForm188"); }
		}
		State state = stateOrCreate(entity); long now = now(entity);
		if (state.cast != null || now < state.transformUntil || MinePieceCombat.guarding(entity)
				|| move != FenrirMove.SHATTER && MinePieceCombat.skillActive(entity)) return false;
		if (!available(entity, move)) { message(entity, "Use a Fenrir form that supports this technique."); return false; }
		if (now < NativeCooldown.until(entity, move.key())) {
			// Rounds the remaining time up to whole seconds. With 21 ticks left, (21 + 19) / 20
			// gives 2.
			message(entity, move.title + " is ready in " + ((NativeCooldown.until(entity, move.key()) - now + 19L) / 20L) + " seconds.");
			return false;
		}
		// 400 is 20 squared. A CHARGE with no target skips this check.
		if (move == FenrirMove.CHARGE && target != null
				&& (!FenrirSpace.enemy(entity, target) || MoonBreaker.distanceSq(entity, target) > 400.0)) {
			message(entity, "Moon Breaker reaches enemies within 20 blocks."); return false;
		}
		if (move == FenrirMove.CHARGE && entity instanceof Mob && !MoonBreaker.npcReady(entity, target))
			return false;
		boolean requiresLock = move == FenrirMove.BINDING || move == FenrirMove.POUNCE || move == FenrirMove.JAWS;
		double range = move == FenrirMove.BINDING ? 32.0 : move == FenrirMove.JAWS ? 14.0 : move == FenrirMove.POUNCE ? 22.0 : 36.0;
		// Compares squared distance against the squared range. For Jaws, 14 blocks gives 196, so a
		// target 15 blocks away (225) is refused.
		if (requiresLock && (!FenrirSpace.enemy(entity, target) || entity.m_20280_(target) > range * range || !entity.m_142582_(target))) {
			message(entity, "Aim or lock on to a visible enemy within " + (int) range + " blocks."); return false;
		}
		// STATES covers every dimension, so the filter keeps only casters in this level. limit(4)
		// stops counting once the cap is reached.
		if (move == FenrirMove.CHARGE && STATES.entrySet().stream().filter(entry -> entry.getKey().m_9236_() == entity.m_9236_()
				&& entry.getValue().cast != null && entry.getValue().cast.move == FenrirMove.CHARGE).limit(4).count() >= 4) {
			message(entity, "Four Moon Breaker effects are already active in this dimension."); return false;
		}
		if (move == FenrirMove.STORM && STATES.entrySet().stream().filter(entry -> entry.getKey().m_9236_() == entity.m_9236_()
				&& entry.getValue().cast != null && entry.getValue().cast.move == FenrirMove.STORM).count() >= ((Number) FenrirConfig.STORMS.get()).intValue()) {
			message(entity, "Too many Fenrir storms are active nearby."); return false;
		}
		if (!payMove(entity, move)) { message(entity, "Not enough MinePiece energy."); return false; }
		// The move is null only for basic attacks, so -1 is passed as the combo step here.
		state.cast = new Cast(entity, move, -1, target, now);
		state.lastCombat = now;
		if (move == FenrirMove.POUNCE || move == FenrirMove.ULTIMATE) {
			// Pounce and Ultimate lock their heading toward the target at the start, or keep the
			// caster's own yaw when there is no target.
			state.cast.yaw = target == null ? entity.m_146908_() : FenrirSpace.yaw(target.m_20182_().m_82546_(entity.m_20182_()));
			entity.m_146922_(state.cast.yaw); entity.m_5618_(state.cast.yaw);
		}
		// holdTick starts the hold timer that holdInput refreshes while the key stays pressed.
		if (move == FenrirMove.ULTIMATE) state.cast.holdTick = now;
		if (move == FenrirMove.HOWL) {
			state.cast.holdTick = now; entity.getPersistentData().m_128356_("FenrirHowlRelease182", 0L);
		}
		// Shatter frees the caster immediately on starting, and again when it detonates at tick
		// 20.
		if (move == FenrirMove.SHATTER) releaseImpairments(entity);
		if (move == FenrirMove.ULTIMATE) {
			// The sun marker sits 28 blocks above the caster. An impact tick of -1 tells clients
			// that the beam has not landed yet.
			Vec3 sun = entity.m_20182_().m_82520_(0, 28, 0);
			entity.getPersistentData().m_128347_("FenrirSolarX182", sun.f_82479_);
			entity.getPersistentData().m_128347_("FenrirSolarY182", sun.f_82480_);
			entity.getPersistentData().m_128347_("FenrirSolarZ182", sun.f_82481_);
			entity.getPersistentData().m_128356_("FenrirSolarImpact182", -1L);
		}
		if (move == FenrirMove.CHARGE) MoonBreaker.begin(entity, state.cast);
		NativeCooldown.start(entity, move.key(), move.cooldown);
		// Resets the lightning and strike markers so clients do not replay the previous cast's
		// flash at the start of this one.
		entity.getPersistentData().m_128356_("FenrirLightning180", -100L);
		point(entity.getPersistentData(), "FenrirStrike", Vec3.f_82478_);
		// Uses the ordinal plus 1 so that ACTION 0 stays free to mean idle.
		animate(entity, state.cast, move.ordinal() + 1);
		FenrirEffects.sound(entity, move == FenrirMove.BINDING ? "binding" : move == FenrirMove.ULTIMATE ? "dark_charge" : "growl", 1.3F, 0.85F);
		return true;
	}

	private static void animate(LivingEntity entity, Cast cast, int action) {
		CompoundTag data = entity.getPersistentData(); data.m_128405_(ACTION, action); data.m_128356_(START, cast.start);
		data.m_128359_(TARGET, cast.target == null ? "" : cast.target.toString()); point(data, "FenrirAim", cast.aim);
		FenrirNetwork.sync(entity);
		if (entity instanceof ServerPlayer player) publishPlayer(player);
	}

	/**
	 * Writes three doubles named prefix+X173, prefix+Y173 and prefix+Z173. "FenrirStrike" becomes
	 * FenrirStrikeX173 and so on, all of which are listed in SYNC_KEYS.
	 */
	private static void point(CompoundTag data, String prefix, Vec3 value) {
		data.m_128347_(prefix + "X173", value.f_82479_); data.m_128347_(prefix + "Y173", value.f_82480_); data.m_128347_(prefix + "Z173", value.f_82481_);
	}
	public static Vec3 point(LivingEntity entity, String prefix) { CompoundTag d = entity.getPersistentData(); return new Vec3(d.m_128459_(prefix + "X173"), d.m_128459_(prefix + "Y173"), d.m_128459_(prefix + "Z173")); }

	public static boolean basic(LivingEntity entity) { return basic(entity, false); }

	public static boolean basicNative(LivingEntity entity) { return basic(entity, true); }

	/**
	 * native1 skips MinePieceCombat's cooldown check for basicNative. Combo steps cycle through 0
	 * (left swipe), 1 (right swipe), 2 (bite) and 3 (heavy paw), and a cast whose move is null
	 * marks a basic attack.
	 */
	private static boolean basic(LivingEntity entity, boolean native1) {
		if (!(entity.m_9236_() instanceof ServerLevel) || form(entity) != 2 || !allowed(entity)) return false;
		if (MinePieceCombat.guarding(entity) || !native1 && MinePieceCombat.coolingDown(entity)) return false;
		State state = stateOrCreate(entity); long now = now(entity);
		if (state.cast != null || now < state.m1Ready || now < state.transformUntil) return false;
		int basic = state.combo++ % 4;
		boolean rage = entity.getPersistentData().m_128454_(RAGE) > now;
		state.m1Ready = now + 12L; state.cast = new Cast(entity, null, basic, FenrirSpace.target(entity, 13.0), now);
		if (rage) {
			// 12 ticks at the 1.15x rage melee rate, carrying the fractional remainder
			double exact = 10.434782608695652 + state.m1Fraction;
			int duration = (int) Math.floor(exact);
			state.m1Fraction = exact - duration;
			state.cast.basicDuration = duration;
			// Under rage the hit lands on tick 6, one tick earlier than the default of 7, to fit
			// the shorter swing.
			state.cast.basicHit = 6;
			state.m1Ready = now + duration;
			state.nextDecision = now + duration;
		}
		// Lets the client scale the melee animation speed to match the faster rage swings.
		entity.getPersistentData().m_128347_("FenrirMeleeRate182", rage ? 1.15 : 1.0);
		state.lastCombat = now; animate(entity, state.cast, 40 + basic); return true;
	}

	/**
	 * Resolves the stored UUID anew each tick. It returns null when the entity has gone or is no
	 * longer an enemy, and castTick ends targeted moves on that null.
	 */
	private static LivingEntity victim(LivingEntity caster, Cast cast) {
		if (cast.target == null) return null;
		return ((ServerLevel) caster.m_9236_()).m_8791_(cast.target) instanceof LivingEntity living
				&& FenrirSpace.enemy(caster, living) ? living : null;
	}

	/**
	 * Clears every impairment that Shatter counters: a binding, an ice prison, stun, frozen, two
	 * vanilla effects and the knockdown marker.
	 */
	private static void releaseImpairments(LivingEntity target) {
		if (bound(target)) endBinding(target);
		if (IcePrison.frozen(target)) IcePrison.thaw(target);
		target.m_21195_(MinepieceModMobEffects.STUN.get());
		target.m_21195_(MinepieceModMobEffects.FROZEN.get());
		target.m_21195_(MobEffects.f_19597_);
		target.m_21195_(MobEffects.f_19599_);
		target.getPersistentData().m_128473_("FenrirKnockdown173");
	}

	/**
	 * With once set, each target is hit only once per cast. Rage multiplies the four melee moves
	 * by 1.2, and CombatBalance scales every move except Charge.
	 */
	static boolean hit(LivingEntity caster, Cast cast, LivingEntity target, float damage, boolean once) {
		if (!FenrirSpace.enemy(caster, target) || once && cast.hit.contains(target.m_20148_())) return false;
		if (caster.getPersistentData().m_128454_(RAGE) > now(caster)
				&& (cast.move == FenrirMove.FANG || cast.move == FenrirMove.CLAW
				|| cast.move == FenrirMove.POUNCE || cast.move == FenrirMove.JAWS)) damage *= 1.20F;
		if (cast.move != FenrirMove.CHARGE) damage = CombatBalance.damage(caster, damage);
		float cap = Float.MAX_VALUE;
		if (cast.move == FenrirMove.STORM) {
			// Per-target storm damage is capped; the final strike raises the cap.
			int base = now(caster) - cast.start >= 116 ? 90 : 72;
			// For Storm, a target that has already taken 60 has a cap of 12 before tick 116, so a
			// 14-point strike deals 12.
			cap = base - cast.ledger.getOrDefault(target.m_20148_(), 0.0F);
		}
		if (cast.move == FenrirMove.ULTIMATE) {
			// Ultimate's per-target total is 85, or for bosses the smallest of 85, BOSS_CAP and
			// max health times BOSS_FRACTION, less what the ledger already holds.
			cap = (FenrirSpace.boss(target) ? (float) Math.min(Math.min(85.0, ((Number) FenrirConfig.BOSS_CAP.get()).doubleValue()), target.m_21233_() * ((Number) FenrirConfig.BOSS_FRACTION.get()).doubleValue()) : 85.0F)
					- cast.ledger.getOrDefault(target.m_20148_(), 0.0F);
		}
		damage = Math.min(damage, cap);
		if (damage <= 0.0F) return false;
		// The hit set and the damage ledger are updated before the damage call, so the caps count
		// a hit even if FenrirDamage.hit then reports failure.
		cast.hit.add(target.m_20148_()); cast.ledger.merge(target.m_20148_(), damage, Float::sum);
		return FenrirDamage.hit(caster, target, damage);
	}

	/**
	 * Each candidate must be visible from the caster at its box centre. Only targets that were
	 * actually hit are pushed away from the centre.
	 */
	static void area(LivingEntity caster, Cast cast, Vec3 center, double radius, float damage, boolean once) {
		for (LivingEntity target : FenrirSpace.nearby(caster, center, radius))
			if (FenrirSpace.visible(caster, target.m_20191_().m_82399_()) && hit(caster, cast, target, damage, once))
				FenrirSpace.push(target, center, 0.5, 0.18);
	}

	/**
	 * During Pounce, crouch ramps from 0 at age 2 to 1 at age 8, so age 5 gives 0.5. Fang, Jaws
	 * and the basic bite ramp over 5 ticks. Everything else returns 0.
	 */
	public static double crouch(LivingEntity entity) {
		int phase = entity.getPersistentData().m_128451_(ACTION); long age = now(entity) - entity.getPersistentData().m_128454_(START);
		if (form(entity) == 2 && phase == FenrirMove.POUNCE.ordinal() + 1) return Math.max(0.0, Math.min(1.0, (age - 2) / 6.0));
		// 42 is the basic bite action (40 + combo step 2)
		return form(entity) > 0 && (phase == FenrirMove.FANG.ordinal() + 1 || phase == FenrirMove.JAWS.ordinal() + 1 || phase == 42)
				? Math.max(0.0, Math.min(1.0, age / 5.0)) : 0.0;
	}

	/**
	 * The target argument is not used. The mouth position depends only on the caster's sockets.
	 */
	public static Vec3 mouth(LivingEntity entity, LivingEntity target) {
		return FenrirSockets.mouth(entity);
	}

	/**
	 * Every enemy within the radius of the mouth is hit once, with ×1.2 damage if it is still
	 * knocked down, then staggered for 12 ticks and pushed away from the caster.
	 */
	private static void bite(LivingEntity caster, Cast cast, LivingEntity target, float damage, double radius) {
		Vec3 jaws = mouth(caster, target);
		for (LivingEntity nearby : FenrirSpace.nearby(caster, jaws, radius))
			if (hit(caster, cast, nearby, damage * (nearby.getPersistentData().m_128454_("FenrirKnockdown173") > now(nearby) ? 1.2F : 1.0F), true)) {
				stagger(nearby, 12); FenrirSpace.push(nearby, caster.m_20182_(), 0.35, 0.12);
			}
		FenrirEffects.point((ServerLevel) caster.m_9236_(), jaws, FenrirEffects.RED, 8, 0.8);
		FenrirEffects.sound(caster, "jaw_snap", 1.5F, 0.75F);
	}

	/**
	 * Bosses are immune. The knockdown tag written here is what gives bite its damage bonus.
	 */
	private static void stagger(LivingEntity target, int duration) {
		if (!FenrirSpace.boss(target)) {
			target.m_7292_(new MobEffectInstance(MinepieceModMobEffects.STUN.get(), duration, 0, false, false));
			target.getPersistentData().m_128356_("FenrirKnockdown173", now(target) + duration);
		}
	}

	/**
	 * Bosses are held for at most 40 ticks. A live binding from any caster is never overwritten.
	 * The first damage tick comes 20 ticks later, and the anchor is the target's position at the
	 * moment of binding.
	 */
	private static void bind(LivingEntity caster, LivingEntity target, int duration, boolean ongoing) {
		if (!FenrirSpace.enemy(caster, target)) return;
		int applied = FenrirSpace.boss(target) ? Math.min(40, duration) : duration;
		Binding current = BINDINGS.get(target); if (current != null && current.end > now(target)) return;
		BINDINGS.put(target, new Binding(caster.m_20148_(), now(target) + applied, now(target) + 20L, target.m_20182_(), ongoing));
		CompoundTag data = target.getPersistentData(); data.m_128356_(BOUND, now(target) + applied); point(data, "FenrirBind", target.m_20182_());
		FenrirNetwork.sync(target);
	}

	/**
	 * Checks the end tick as well, because an expired entry lingers until tick() or endBinding
	 * removes it.
	 */
	public static boolean bound(Entity entity) {
		return entity instanceof LivingEntity living && BINDINGS.containsKey(living) && now(living) < BINDINGS.get(living).end;
	}

	/**
	 * Removing the BOUND tag and syncing makes clients drop the chain visuals at the same time as
	 * the server releases the target.
	 */
	private static void endBinding(LivingEntity target) {
		BINDINGS.remove(target); target.getPersistentData().m_128473_(BOUND); FenrirNetwork.sync(target);
	}

	/**
	 * Returns false when FenrirMovement refuses further travel or when the next step's box is
	 * blocked, and the caller treats that as impact. Players steer with their own yaw, while NPCs
	 * turn at most 3 degrees per tick toward the target.
	 */
	static boolean drive(LivingEntity entity, Cast cast, LivingEntity target, double speed, double collisionRadius, boolean trackTarget) {
		if (!FenrirMovement.progress(entity, cast, collisionRadius)) return false;
		if (trackTarget) {
			float goal = entity instanceof Player ? entity.m_146908_()
					: target == null ? cast.yaw : FenrirSpace.yaw(target.m_20182_().m_82546_(entity.m_20182_()));
			cast.yaw = FenrirSpace.turn(cast.yaw, goal, 3.0F);
		}
		Vec3 velocity = FenrirSpace.forward(cast.yaw).m_82490_(speed);
		AABB impact = entity.m_20191_().m_82386_(velocity.f_82479_, velocity.f_82480_, velocity.f_82481_);
		if (!FenrirSpace.clear((ServerLevel) entity.m_9236_(), entity, impact)) return false;
		entity.m_146922_(cast.yaw); entity.m_5618_(cast.yaw); entity.m_5616_(cast.yaw);
		entity.m_20256_(new Vec3(velocity.f_82479_, FenrirMovement.vertical(entity, cast, false), velocity.f_82481_)); entity.f_19864_ = true;
		return true;
	}

	/**
	 * Keeps only a downward vertical speed, so a stopped entity still falls but cannot keep
	 * rising.
	 */
	static void stopMotion(LivingEntity entity) {
		entity.m_20256_(new Vec3(0.0, Math.min(0.0, entity.m_20184_().f_82480_), 0.0));
		entity.m_20242_(false); entity.f_19864_ = true;
	}

	/**
	 * Clears the cast before anything else so that busy() is false during the resync below.
	 */
	private static void finish(LivingEntity entity, State state) {
		Cast finished = state.cast; state.cast = null;
		// Delay the next AI decision after Moon Breaker.
		if (finished != null && finished.move == FenrirMove.CHARGE)
			state.nextDecision = now(entity) + 25L;
		entity.getPersistentData().m_128405_(ACTION, 0); entity.getPersistentData().m_128473_(TARGET);
		// Dash-type moves stop dead on ending, so leftover velocity does not carry the large body
		// onward.
		if (finished != null && (finished.move == FenrirMove.CHARGE || finished.move == FenrirMove.POUNCE || finished.move == FenrirMove.ULTIMATE)) stopMotion(entity);
		if (finished != null && finished.move == FenrirMove.ULTIMATE)
			entity.getPersistentData().m_128356_("FenrirReformUntil173", now(entity) + 40L);
		FenrirNetwork.sync(entity);
		if (entity instanceof ServerPlayer player) { publishPlayer(player); select(player, 0); }
	}

	/**
	 * Lets a Garling in beast form plan a Moon Breaker once its cooldown tag has expired. It
	 * returns true while the plan controls movement. A plan lasts 100 ticks and is abandoned with
	 * a 30-tick pause if the target changes or time runs out.
	 */
	private static boolean moonDecision(LivingEntity caster, State state, LivingEntity target, long now) {
		if (!(caster instanceof Mob mob) || state.form != 2 || now < caster.getPersistentData().m_128454_(FenrirMove.CHARGE.key())) {
			state.moonPlanUntil = 0L; return false;
		}
		if (state.moonPlanUntil == 0L) {
			// A plan starts only when the Garling has enough energy and a random value is at most
			// 0.38 against powerful targets, or 0.16 otherwise.
			if (state.energy < energyCost(caster, FenrirMove.CHARGE)
					|| caster.m_217043_().m_188501_() > (MoonBreaker.powerful(target) ? 0.38F : 0.16F)) return false;
			state.moonPlanUntil = now + 100L;
			state.moonPlanTarget = target.m_20148_();
			// Extends the minimum wolf time so that ai does not revert to human form in the middle
			// of a plan.
			state.wolfUntil = Math.max(state.wolfUntil, now + 180L);
		}
		if (now >= state.moonPlanUntil || !target.m_20148_().equals(state.moonPlanTarget)) {
			state.moonPlanUntil = 0L; state.nextDecision = now + 30L; return false;
		}
		Vec3 toAim = MoonBreaker.closest(target.m_20191_(), caster.m_20182_()).m_82546_(caster.m_20182_());
		// When the aim point is within 1 block horizontally, the yaw toward it is unreliable, so
		// the current facing is used instead.
		if (toAim.m_82542_(1.0, 0, 1.0).m_82556_() < 1.0) toAim = FenrirSpace.forward(caster.m_146908_());
		float yaw = FenrirSpace.turn(caster.m_146908_(), FenrirSpace.yaw(toAim), 16.0F);
		caster.m_146922_(yaw); caster.m_5618_(yaw); caster.m_5616_(yaw);
		if (MoonBreaker.npcReady(caster, target)) {
			if (start(caster, FenrirMove.CHARGE, target)) { state.moonPlanUntil = 0L; return true; }
		} else {
			double distance = MoonBreaker.distanceSq(caster, target);
			// 196 and 361 are 14 and 19 squared. Closer than 14 blocks it backs off to a point 10
			// blocks away, farther than 19 it closes in, and in between it holds position until
			// npcReady.
			Vec3 goal = distance < 196.0
					? caster.m_20182_().m_82546_(toAim.m_82542_(1.0, 0, 1.0).m_82541_().m_82490_(10.0))
					: distance > 361.0 ? target.m_20182_() : caster.m_20182_();
			if (goal.m_82557_(caster.m_20182_()) > 1.0) FenrirMovement.approach(mob, goal, 1.10);
		}
		return true;
	}

	/**
	 * The order of checks is fixed: Shatter out of impairments, disengage when no enemy is
	 * present, switch form by health or timer, continue a Moon Breaker plan, then the throttled
	 * decision with positioning and a priority list of moves.
	 */
	private static void ai(LivingEntity entity, State state, long now) {
		if (!(entity instanceof Mob mob)) return;
		// Break free with Shatter when stunned, slowed, bound or frozen.
		if (state.form == 2 && !busy(entity) && allowed(entity, true)
				&& (entity.m_21023_(MinepieceModMobEffects.STUN.get()) || entity.m_21023_(MobEffects.f_19597_)
						|| bound(entity) || IcePrison.frozen(entity))
				&& start(entity, FenrirMove.SHATTER, mob.m_5448_()))
			return;
		if (!allowed(entity)) return; LivingEntity target = mob.m_5448_();
		if (!FenrirSpace.enemy(entity, target)) {
			// After 240 ticks without an enemy, an idle Garling reverts and resets its shift
			// timer.
			if (now - state.lastCombat > 240L && !busy(entity)) {
				if (state.form > 0) changeForm(entity, 0, null);
				state.phase = 0; state.nextShift = 0L;
			}
			return;
		}
		state.lastCombat = now;
		if (!busy(entity)) {
			double ratio = (double) entity.m_21223_() / Math.max(1.0F, entity.m_21233_());
			if (state.nextShift == 0L) state.nextShift = now + 100L + entity.m_217043_().m_188503_(121);
			// It transforms when health falls below 65% or the shift timer fires. If that fails,
			// it retries after 40 ticks. It reverts only when health is back at 65% or more and
			// wolfUntil has passed.
			if (state.form == 0 && (ratio < 0.65 || now >= state.nextShift)) {
				if (changeForm(entity, 2, FenrirMove.BEAST)) { state.phase = 2; return; }
				state.nextShift = now + 40L;
			} else if (state.form == 2 && ratio >= 0.65 && now >= state.wolfUntil) {
				if (changeForm(entity, 0, null)) { state.phase = 0; return; }
			}
		}
		if (!busy(entity) && state.form == 2 && state.moonPlanUntil > 0L) {
			moonDecision(entity, state, target, now); return;
		}
		if (busy(entity) || now < state.nextDecision) return;
		// Beast form decides every 12 ticks and human form every 24. distance is squared, like
		// every threshold compared with it below.
		state.nextDecision = now + (state.form == 2 ? 12L : 24L); double distance = entity.m_20280_(target);
		if (!entity.m_142582_(target)) { FenrirMovement.approach(mob, target.m_20182_(), 1.10); return; }
		// In human form the only move is Binding beyond 10 blocks, tried during 24 of every 80
		// ticks.
		if (state.form == 0) { if (distance > 100.0 && now % 80L < 24L) start(entity, FenrirMove.BINDING, target); return; }
		if (state.form == 2) {
			if (moonDecision(entity, state, target, now)) return;
			// Sidesteps when the target's "attack" flag is set within 12 blocks. The step is
			// perpendicular to the facing, (z, -x) × 0.65, and starts a 50-tick dodge cooldown.
			if (now >= entity.getPersistentData().m_128454_("FenrirDodgeReady173") && target.getPersistentData().m_128471_("attack") && distance < 144.0) {
				Vec3 side = FenrirSpace.forward(entity.m_146908_()); Vec3 step = new Vec3(side.f_82481_ * 0.65, 0.0, -side.f_82479_ * 0.65);
				AABB path = entity.m_20191_().m_82386_(step.f_82479_, 0.0, step.f_82481_);
				if (FenrirSpace.clear((ServerLevel) entity.m_9236_(), entity, path)) { entity.m_20256_(new Vec3(step.f_82479_, Math.min(0.25, entity.m_20184_().f_82480_), step.f_82481_)); entity.f_19864_ = true; entity.getPersistentData().m_128356_("FenrirDodgeReady173", now + 50L); return; }
			}
			float desired = FenrirSpace.yaw(target.m_20182_().m_82546_(entity.m_20182_())); entity.m_146922_(FenrirSpace.turn(entity.m_146908_(), desired, 8.0F)); entity.m_5618_(entity.m_146908_()); entity.m_5616_(entity.m_146908_());
			// Within 4 blocks it backs off 5 blocks, beyond 10 blocks it closes in, and in between
			// it circles at 8 blocks during 16 of every 48 ticks.
			if (distance < 16.0) {
				Vec3 away = entity.m_20182_().m_82546_(target.m_20182_()).m_82542_(1, 0, 1).m_82541_();
				FenrirMovement.approach(mob, entity.m_20182_().m_82549_(away.m_82490_(5.0)), 0.95);
			} else if (distance > 100.0) FenrirMovement.approach(mob, target.m_20182_(), 1.10);
			else if (now % 48L < 16L) { double angle = now * 0.035; FenrirMovement.approach(mob, target.m_20182_().m_82520_(Math.cos(angle) * 8.0, 0.0, Math.sin(angle) * 8.0), 0.85); }
		}
		// Moves are added in priority order. The first one that is available, off cooldown and
		// accepted by start() is used, and if none is, beast form falls back to a basic attack
		// within 12 blocks.
		List<FenrirMove> choices = new ArrayList<>();
		int crowd = FenrirSpace.nearby(entity, entity.m_20182_(), 15.0).size();
		// 1296 is 36 squared, the Ultimate's reach. Ultimate is chosen when health is low, the
		// target is powerful, or a crowd of three or more is nearby.
		if (state.form == 2 && distance < 1296.0 && (entity.m_21223_() < entity.m_21233_() * 0.35 || MoonBreaker.powerful(target) || crowd >= 3))
			choices.add(FenrirMove.ULTIMATE);
		// Shatter is offered only while not already raging, since its detonation is what grants
		// rage.
		if (entity.getPersistentData().m_128454_(RAGE) <= now && (crowd >= 3 || entity.m_21223_() < entity.m_21233_() * 0.40 || distance < 484.0 && entity.m_217043_().m_188501_() < 0.28))
			choices.add(FenrirMove.SHATTER);
		if (crowd >= 3) { choices.add(FenrirMove.HOWL); if (state.form == 2) choices.add(FenrirMove.STORM); }
		if (distance > 144.0) { choices.add(FenrirMove.BINDING); if (state.form == 2) choices.add(FenrirMove.POUNCE); }
		else if (distance > 36.0) {
			if (state.form == 2) { choices.add(FenrirMove.JAWS); choices.add(FenrirMove.POUNCE); }
			choices.add(FenrirMove.BINDING);
		} else {
			choices.add(now % 2L == 0 ? FenrirMove.CLAW : FenrirMove.FANG); choices.add(FenrirMove.HOWL);
		}
		for (FenrirMove choice : choices) if (available(entity, choice) && now >= NativeCooldown.until(entity, choice.key())
				&& start(entity, choice, target)) return;
		if (state.form == 2 && distance < 144.0) basic(entity);
	}

	private static void update(LivingEntity entity, State state) {
		long now = now(entity);
		// The lastTick guard stops a second call in the same tick from repeating upkeep,
		// regeneration or cast progress.
		if (state.lastTick == now) return; state.lastTick = now;
		if (!entity.m_6084_() || entity.m_213877_() || !fruit(entity) && !garling(entity)) { clear(entity); return; }
		// The FORM tag is authoritative. The in-memory form follows it if something else rewrote
		// the tag.
		if (state.form != form(entity)) state.form = form(entity);
		if (state.form == 2) {
			attackBase(entity, 2);
			FenrirMovement.contain(entity, state);
		}
		// A cast whose caster has lost eligibility, for example by becoming stunned mid-move, ends
		// immediately.
		if (state.cast != null && !allowed(entity, state.cast.move == FenrirMove.SHATTER)) {
			finish(entity, state);
		}
		// Reset the transformation pose action once the transformation is over.
		if (entity.getPersistentData().m_128451_(ACTION) == 50 && now >= state.transformUntil) {
			entity.getPersistentData().m_128405_(ACTION, 0);
			FenrirNetwork.sync(entity);
			if (entity instanceof ServerPlayer player) {
				publishPlayer(player); select(player, 0);
			}
		}
		if (entity.getPersistentData().m_128454_(RAGE) > 0 && now >= entity.getPersistentData().m_128454_(RAGE)) rage(entity, 0L);
		if (now % 20L == 0L) {
			if (garling(entity)) {
				// Every 20 ticks a Garling regains at least 20 energy, up to a cap of at least
				// 400. The value is saved so that a reloaded Garling keeps its pool.
				state.energy = Math.min(Math.max(400.0, ((Number) FenrirConfig.NPC_ENERGY.get()).doubleValue()),
						state.energy + Math.max(20.0, ((Number) FenrirConfig.NPC_REGEN.get()).doubleValue()));
				entity.getPersistentData().m_128347_("FenrirEnergy173", state.energy);
			}
			// Upkeep is charged every second while transformed. If it cannot be paid, the cast
			// ends, the timers are cleared and the revert is forced past the busy and mount
			// checks.
			if (state.form > 0 && !pay(entity, ((Number) FenrirConfig.UPKEEP_BEAST.get()).doubleValue())) {
				finish(entity, state); state.transformUntil = 0L; state.transitionReady = 0L; if (changeForm(entity, 0, null, true)) message(entity, "Fenrir returned to human form: energy depleted."); }
			if (!CombatFixes.locked(entity) && !CovenantSuppression.locked(entity)
					&& !SeaWeakness.blocked(entity) && Covenant.rank(entity) == 0
					&& !entity.m_21023_(MobEffects.f_19605_) && entity.m_21223_() < entity.m_21233_()) {
				// Beast form heals 0.2% of max health per second, clamped to between 0.8 and 3, so
				// 500 max health heals 1.0. Human form heals 0.2 every 40 ticks.
				entity.m_5634_(state.form == 2 ? Math.min(3.0F, Math.max(0.8F, entity.m_21233_() * 0.002F)) : now % 40L == 0L ? 0.2F : 0.0F);
			}
		}
		// Footsteps play every 12 ticks while the entity moves on the ground with a squared
		// horizontal speed above 0.015. In beast form they also trigger a 4-tick screen shake.
		if (state.form > 0 && now % 12L == 0L && entity.m_20184_().m_82542_(1, 0, 1).m_82556_() > 0.015 && entity.m_20096_()) {
			FenrirEffects.sound(entity, "footstep", state.form == 2 ? 1.5F : 0.6F, state.form == 2 ? 0.7F : 1.0F);
			if (state.form == 2) { entity.getPersistentData().m_128356_("FenrirShake173", now + 4L); FenrirNetwork.sync(entity); }
		}
		if (state.form > 0 && now % 12L == 0L && (entity.m_21023_(MinepieceModMobEffects.SOVEREIGN_HAKI.get()) || entity.m_21023_(MinepieceModMobEffects.ARMAMENT_HAKI.get())))
			FenrirEffects.point((ServerLevel) entity.m_9236_(), FenrirSpace.world(entity, 0.0, state.form == 2 ? 7.0 : 3.0, 2.0), FenrirEffects.RED, 2, 0.7);
		if (state.form == 2 && entity.getPersistentData().m_128454_(RAGE) > now && now % 8L == 0L) {
			FenrirEffects.point((ServerLevel) entity.m_9236_(), entity.m_20182_(), FenrirEffects.GOLD, 3, 2.0);
			FenrirEffects.bolt((ServerLevel) entity.m_9236_(), FenrirSpace.world(entity, 0.0, 3.0, -2.0));
		}
		if (state.form > 0 && now % 40L == 0L && entity.getPersistentData().m_128454_(RAGE) <= now) {
			int step = (int) (now / 40L) % 4; FenrirEffects.point((ServerLevel) entity.m_9236_(), FenrirSpace.world(entity, step % 2 == 0 ? -1.3 : 1.3, state.form == 2 ? 3.0 : 2.0, step < 2 ? 3.0 : -3.0), FenrirEffects.GOLD, 2, 0.12);
		}
		// Offsetting by the entity id keeps several Garlings from breathing in unison.
		if (state.form == 2 && state.cast == null && now % 180L == Math.floorMod(entity.m_19879_(), 180))
			FenrirEffects.sound(entity, "breath", 0.65F, 0.7F);
		// A running cast takes priority over decision-making. Players never enter ai.
		if (state.cast != null) castTick(entity, state, now); else if (garling(entity)) ai(entity, state, now);
		FenrirParts.align(entity);
	}

	/**
	 * Removes every trace of this controller from the entity. The early return skips entities that
	 * show no sign of ever having used it.
	 */
	public static void clear(LivingEntity entity) {
		State removed = STATES.remove(entity);
		boolean legacy = removed != null || form(entity) > 0 || entity.getPersistentData().m_128451_(FORM) == 1;
		if (!legacy && !(entity instanceof ServerPlayer) && !garling(entity)) return;
		if (removed != null && removed.cast != null) stopMotion(entity);
		for (Attribute attribute : List.of(Attributes.f_22279_, Attributes.f_22281_, Attributes.f_22283_, Attributes.f_22278_, Attributes.f_22276_, Attributes.f_22277_)) {
			AttributeInstance instance = entity.m_21051_(attribute);
			if (instance != null) for (UUID id : MODIFIERS) instance.m_22120_(id);
		}
		attackBase(entity, 0);
		// wasTransformed must be read before the loop, because form() reads FORM, which the loop
		// deletes.
		boolean wasTransformed = form(entity) > 0; for (String key : SYNC_KEYS) entity.getPersistentData().m_128473_(key);
		// Iterates over a copy, because endBinding removes entries from BINDINGS.
		for (LivingEntity bound : new ArrayList<>(BINDINGS.keySet())) if (BINDINGS.get(bound).owner.equals(entity.m_20148_())) endBinding(bound);
		if (entity instanceof ServerPlayer player) { FruitForms.State state = FruitForms.state(player);
			if (state != null && (state.kind() == LEGACY_HYBRID_KIND
					|| state.kind() == BEAST_KIND)) FruitForms.clear(player); }
		// Size and sync are refreshed only when the body actually shrinks back.
		if (wasTransformed) { entity.m_6210_(); FenrirNetwork.sync(entity); }
		FenrirParts.align(entity);
	}

	/**
	 * Runs at LOWEST priority so that the binding's position clamp and zeroed velocity are applied
	 * after other handlers.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void tick(LivingEvent.LivingTickEvent event) {
		LivingEntity entity = event.getEntity(); if (entity.m_9236_().f_46443_) return;
		Binding binding = BINDINGS.get(entity);
		if (binding != null) {
			long now = now(entity); Entity caster = ((ServerLevel) entity.m_9236_()).m_8791_(binding.owner);
			// The binding ends at its end tick, when either side dies, when the caster is no
			// longer a living entity, or when the caster is more than 128 blocks away.
			if (now >= binding.end || !entity.m_6084_() || !(caster instanceof LivingEntity living) || !living.m_6084_() || living.m_20280_(entity) > 128.0 * 128.0) {
				// On the exact end tick, a damage tick that is due still lands before release, so
				// the final 3 damage is not lost.
				if (now == binding.end && binding.tickDamage && now >= binding.nextDamage && entity.m_6084_() && caster instanceof LivingEntity attacker && attacker.m_6084_() && attacker.m_20280_(entity) <= 128.0 * 128.0) FenrirDamage.hit(attacker, entity, 3.0F);
				endBinding(entity);
			} else {
				if (!entity.getPersistentData().m_128471_("FenrirBindingImmune")) {
					entity.m_20256_(Vec3.f_82478_);
					// 0.0025 is 0.05 squared. Drift beyond 0.05 blocks snaps the entity back to
					// the anchor, through the player's connection for players or directly for
					// other entities.
					if (entity.m_20182_().m_82557_(binding.anchor) > 0.0025) { if (entity instanceof ServerPlayer player) player.f_8906_.m_9774_(binding.anchor.f_82479_, binding.anchor.f_82480_, binding.anchor.f_82481_, entity.m_146908_(), entity.m_146909_()); else entity.m_6021_(binding.anchor.f_82479_, binding.anchor.f_82480_, binding.anchor.f_82481_); }
				}
				// Binding is an immutable record, so the next damage tick is scheduled by
				// replacing the entry.
				if (binding.tickDamage && now >= binding.nextDamage) { FenrirDamage.hit(living, entity, 3.0F); BINDINGS.put(entity, new Binding(binding.owner, binding.end, now + 20L, binding.anchor, true)); }
			}
		}
		// Only Garlings and fruit players are updated. Anyone else who still has a State, such as
		// a player who lost the fruit, is cleared.
		if (garling(entity) || entity instanceof ServerPlayer player && fruit(player)) update(entity, stateOrCreate(entity));
		else if (STATES.containsKey(entity)) clear(entity);
	}

	@SubscribeEvent public static void teleport(EntityTeleportEvent event) {
		// Bound entities cannot teleport out unless they carry the FenrirBindingImmune flag.
		if (bound(event.getEntity()) && !event.getEntity().getPersistentData().m_128471_("FenrirBindingImmune")) event.setCanceled(true);
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void size(EntityEvent.Size event) {
		// Only Garlings are resized here. Player bodies get the same 6.24 × 13.26 size through
		// their published FruitForms state.
		if (garling(event.getEntity()) && form(event.getEntity()) > 0) {
			event.setNewSize(EntityDimensions.m_20395_(6.24F, 13.26F)); event.setNewEyeHeight(11.856F);
		}
	}

	@SubscribeEvent public static void track(PlayerEvent.StartTracking event) {
		// A player who starts watching a transformed or bound entity receives its current data at
		// once, instead of waiting for the next sync.
		if (event.getEntity() instanceof ServerPlayer watcher && event.getTarget() instanceof LivingEntity living && (transformed(living) || living.getPersistentData().m_128454_(BOUND) > now(living))) FenrirNetwork.to(watcher, living);
	}

	@SubscribeEvent(priority = EventPriority.LOWEST) public static void eaten(LivingEntityUseItemEvent.Finish event) {
		// Eating the Fenrir fruit sets up state and human-form modifiers, enables abilities and
		// resets the selection to the first move.
		if (event.getEntity() instanceof ServerPlayer player && (fruit(player) && event.getItem().m_150930_(FenrirRegistry.FRUIT.get()))) {
			stateOrCreate(player);
			modifiers(player, 0);
			player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(value -> {
				value.UseDevilAbilities = true; value.PlayerSelectNumber = 0; value.syncPlayerVariables(player);
			});
			select(player, 0);
		}
	}

	@SubscribeEvent public static void login(PlayerEvent.PlayerLoggedInEvent event) {
		// Clearing first removes form data saved from the previous session, then a fruit holder
		// starts again in human form.
		clear(event.getEntity());
		if (event.getEntity() instanceof ServerPlayer player && fruit(player)) { stateOrCreate(player); modifiers(player, 0); select(player, 0); FenrirNetwork.sync(player); }
	}
	@SubscribeEvent(priority = EventPriority.HIGHEST) public static void death(LivingDeathEvent event) {
		// HIGHEST priority releases the binding and clears state before lower-priority death
		// handlers run.
		if (BINDINGS.containsKey(event.getEntity())) endBinding(event.getEntity()); clear(event.getEntity());
	}
	@SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) { clear(event.getEntity()); }
	@SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) { clear(event.getEntity()); }
	@SubscribeEvent public static void clone(PlayerEvent.Clone event) { clear(event.getEntity()); }
	@SubscribeEvent public static void stopped(ServerStoppedEvent event) { STATES.clear(); BINDINGS.clear(); }
	private FenrirController() {}

	/**
	 * Lazily creates a State and also repairs entities loaded with old data. Unfed Garlings get a
	 * base health of 500 with their health ratio kept, so 100 of 200 becomes 250 of 500.
	 */
	private static State stateOrCreate(LivingEntity entity) {
		State existing = STATES.get(entity);
		if (existing != null) return existing;
		CompoundTag data = entity.getPersistentData();
		if (garling(entity) && !CrewFruitCombat.fed(entity)) {
			AttributeInstance health = entity.m_21051_(Attributes.f_22276_);
			if (health != null && health.m_22115_() != 500.0) { float fraction = entity.m_21223_() / Math.max(1.0F, entity.m_21233_()); health.m_22100_(500.0); entity.m_21153_(entity.m_21233_() * fraction); }
		}
		boolean removeLegacyForm = data.m_128451_(FORM) == 1;
		boolean removeLegacyAction = removeLegacyForm || data.m_128451_(ACTION) != 0;
		// A Garling resumes its saved energy. Everything else starts with at least 400, or
		// NPC_ENERGY if that is higher.
		State state = new State(garling(entity) && data.m_128441_("FenrirEnergy173") ? data.m_128459_("FenrirEnergy173")
				: Math.max(400.0, ((Number) FenrirConfig.NPC_ENERGY.get()).doubleValue()));
		state.form = form(entity); state.phase = state.form;
		STATES.put(entity, state);
		if (removeLegacyForm) { data.m_128405_(FORM, 0); entity.m_6210_(); }
		data.m_128405_(ACTION, 0);
		modifiers(entity, state.form);
		long stoppedRage = data.m_128454_(RAGE);
		// A rage still running when state is rebuilt is shortened to at most 180 ticks from now.
		// An expired rage is ended.
		if (stoppedRage > now(entity)) rage(entity, Math.min(stoppedRage, now(entity) + 180L));
		else if (stoppedRage > 0L) rage(entity, 0L);
		if (removeLegacyAction) FenrirNetwork.sync(entity);
		return state;
	}

	/**
	 * Health is stored as a ratio and re-applied after the max-health modifier changes. For
	 * example, 50 of 100 with the +20% vitality bonus becomes 60 of 120. The 0.01 floor keeps the
	 * entity from dropping to 0 health here.
	 */
	private static void modifiers(LivingEntity entity, int targetForm) {
		attackBase(entity, targetForm);
		if (entity instanceof Mob mob) mob.m_274367_(targetForm == 2 ? 2.1F : 1.0F);
		float ratio = entity.m_21223_() / Math.max(1.0F, entity.m_21233_());
		modifier(entity, Attributes.f_22279_, SPEED, "Fenrir movement", targetForm == 2 ? 0.35 : 0.0, AttributeModifier.Operation.MULTIPLY_TOTAL);
		modifier(entity, Attributes.f_22281_, DAMAGE, "Fenrir melee", targetForm == 2 ? 0.35 : fruit(entity) ? 0.05 : 0.0, AttributeModifier.Operation.MULTIPLY_TOTAL);
		modifier(entity, Attributes.f_22283_, ATTACK, "Fenrir attack speed", 0.0, AttributeModifier.Operation.MULTIPLY_TOTAL);
		modifier(entity, Attributes.f_22278_, RESIST, "Fenrir stability", targetForm == 2 ? 0.5 : 0.0, AttributeModifier.Operation.ADDITION);
		// Garlings get the vitality bonus only when fed. Unfed ones instead rely on the 500 base
		// that stateOrCreate sets.
		modifier(entity, Attributes.f_22276_, HEALTH, "Fenrir vitality", targetForm == 2 && (!garling(entity) || CrewFruitCombat.fed(entity)) ? 0.2 : 0.0, AttributeModifier.Operation.MULTIPLY_TOTAL);
		modifier(entity, Attributes.f_22277_, SENSE, "Fenrir senses", fruit(entity) || garling(entity) ? 0.10 : 0.0, AttributeModifier.Operation.MULTIPLY_TOTAL);
		entity.m_21153_(Math.max(0.01F, entity.m_21233_() * ratio));
	}

	/**
	 * Pressing the key with Shatter selected fires Shatter. During an Ultimate, presses extend the
	 * hold and a release ends it. A Howl ignores the key.
	 */
	public static void holdInput(ServerPlayer player, boolean pressed) {
		if (pressed && fruit(player) && form(player) == 2
				&& FenrirMove.at(selected(player)) == FenrirMove.SHATTER && !busy(player)) {
			start(player, FenrirMove.SHATTER, FenrirSpace.target(player, 20.0));
			return;
		}
		State state = state(player);
		if (state != null && state.cast != null && state.cast.move == FenrirMove.ULTIMATE) {
			if (pressed) state.cast.holdTick = now(player);
			else state.cast.released = true;
			return;
		}
		if (state != null && state.cast != null && state.cast.move == FenrirMove.HOWL) {
			if (state.cast.move == FenrirMove.HOWL) { /* commitment is one tap */ }
			return;
		}
		// Any other held input goes to Moon Breaker.
		MoonBreaker.input(player, pressed);
	}

	/**
	 * Advances the current cast by one tick. tick counts from the cast's start, and each move
	 * fires its effects at fixed tick offsets before finish() runs.
	 */
	private static void castTick(LivingEntity entity, State state, long now) {
		Cast cast = state.cast; if (cast == null) return; ServerLevel level = (ServerLevel) entity.m_9236_();
		int tick = (int) (now - cast.start); LivingEntity target = victim(entity, cast);
		// Targeted moves end as soon as their resolved target disappears or stops being an enemy.
		if (cast.target != null && target == null && (cast.move == FenrirMove.BINDING || cast.move == FenrirMove.POUNCE || cast.move == FenrirMove.JAWS || cast.move == FenrirMove.ULTIMATE)) { finish(entity, state); return; }
		if (entity instanceof Mob mob) {
			// Non-player casters stop pathing and turn at most 7 degrees per tick toward the
			// target. Charge, Pounce and Ultimate keep their own heading.
			mob.m_21573_().m_26573_(); if (target != null && cast.move != FenrirMove.CHARGE && cast.move != FenrirMove.POUNCE && cast.move != FenrirMove.ULTIMATE) { float desired = FenrirSpace.turn(entity.m_146908_(), FenrirSpace.yaw(target.m_20182_().m_82546_(entity.m_20182_())), 7.0F); entity.m_146922_(desired); entity.m_5618_(desired); entity.m_5616_(desired); }
		}
		if (cast.move == null) {
			if (tick == cast.basicHit) {
				boolean rage = entity.getPersistentData().m_128454_(RAGE) > now;
				// The attack attribute already includes the rage damage multiplier, so it is
				// divided out, clamped to 12–32 and then reapplied. With rage, 24 becomes 20 and
				// then 24 again.
				float damage = (float) (Math.min(32.0, Math.max(12.0, entity.m_21133_(Attributes.f_22281_) / (rage ? 1.2 : 1.0))) * (rage ? 1.2 : 1.0));
				if (cast.basic == 2) bite(entity, cast, target, damage, 2.4); else {
					// The two swipes hit 1.1 blocks to either side of a point 3.8 blocks ahead.
					// The heavy paw hits that point with a 4-block radius and ×1.25 damage.
					Vec3 center = FenrirSpace.world(entity, cast.basic == 0 ? -1.1 : cast.basic == 1 ? 1.1 : 0.0, 1.5, 3.8);
					area(entity, cast, center, cast.basic == 3 ? 4.0 : 3.0, damage * (cast.basic == 3 ? 1.25F : 1.0F), true);
					FenrirEffects.sound(entity, cast.basic == 3 ? "paw_impact" : "claw_stone", 1.2F, 0.7F); FenrirEffects.ring(level, center, cast.basic == 3 ? 4.0 : 2.0, FenrirEffects.RED, 12);
				}
			}
			// Basic attacks end on their own duration, not the move table's, and return before the
			// move switch.
			if (tick >= cast.basicDuration) finish(entity, state); return;
		}
		switch (cast.move) {
			default -> {}
			case FANG -> { if (tick == 8) bite(entity, cast, target, 15.0F, form(entity) == 2 ? 2.8 : 1.7); }
			case CLAW -> {
				if (tick == 12) { area(entity, cast, FenrirSpace.world(entity, 0, form(entity) == 2 ? 1.4 : 2.0, form(entity) == 2 ? 4.0 : 1.6), form(entity) == 2 ? 3.2 : 2.0, 25.0F, true); FenrirEffects.sound(entity, "claw_stone", 1.5F, 0.8F); }
				// From tick 13 to 24, four parallel slash lanes 0.65 apart advance one block per
				// tick. A ray from one block back stops a lane from passing through solid blocks.
				if (tick >= 13 && tick <= 24) { Vec3 forward = FenrirSpace.forward(cast.yaw); double travel = tick - 12; for (int i = 0; i < 4; i++) { Vec3 slash = FenrirSpace.world(entity, (i - 1.5) * 0.65, 1.2, (form(entity) == 2 ? 3.8 : 1.6) + travel); if (level.m_45547_(new ClipContext(slash.m_82546_(forward), slash, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity)).m_6662_() == HitResult.Type.MISS) { FenrirEffects.point(level, slash, FenrirEffects.RED, 1, 0.0); for (LivingEntity hit : FenrirSpace.nearby(entity, slash, 1.5)) hit(entity, cast, hit, 25.0F, true); } } if (tick == 24) FenrirEffects.terrain(entity, FenrirSpace.world(entity, 0, 0.2, form(entity) == 2 ? 5.0 : 2.0), 1.8F, 2.5F); }
			}
			case BINDING -> { if (tick == 8 && target != null) { if (hit(entity, cast, target, 5.0F, true)) bind(entity, target, 80, true); FenrirEffects.ring(level, target.m_20182_(), Math.max(1.0F, target.m_20205_()), FenrirEffects.GOLD, 16); } }
			case POUNCE -> {
				if (tick < 8) { stopMotion(entity); if (target != null) cast.yaw = FenrirSpace.yaw(target.m_20182_().m_82546_(entity.m_20182_())); }
				// Leap speed is (distance to aim - 7) / 14, clamped to 0.45–1.15, so an aim 21
				// blocks away gives 1.0.
				if (tick == 8) { cast.pounceSpeed = Math.min(1.15, Math.max(0.45, (entity.m_20182_().m_82554_(cast.aim) - 7.0) / 14.0)); cast.strike = mouth(entity, target); FenrirEffects.sound(entity, "growl", 2.0F, 0.7F); }
				if (tick >= 8 && tick < 32 && !cast.impact) {
					if (target != null) cast.yaw = FenrirSpace.turn(cast.yaw, FenrirSpace.yaw(target.m_20182_().m_82546_(entity.m_20182_())), 4.0F);
					// The jump lifts 0.34 at tick 8, losing 0.045 per tick until tick 16, and then
					// falls at least 0.22 per tick.
					entity.m_146922_(cast.yaw); entity.m_5618_(cast.yaw); entity.m_5616_(cast.yaw); Vec3 impulse = FenrirSpace.forward(cast.yaw).m_82490_(cast.pounceSpeed); double lift = tick < 16 ? 0.34 - (tick - 8) * 0.045 : Math.min(-0.22, entity.m_20184_().f_82480_);
					if (!FenrirMovement.progress(entity, cast, 22.0) || !FenrirSpace.clear(level, entity, entity.m_20191_().m_82386_(impulse.f_82479_, Math.max(0.0, lift), impulse.f_82481_))) { cast.impact = true; stopMotion(entity); }
					else { entity.m_20256_(new Vec3(impulse.f_82479_, lift, impulse.f_82481_)); entity.f_19864_ = true; } Vec3 mouthNow = mouth(entity, target); Vec3 swept = cast.strike == null ? mouthNow : cast.strike; cast.strike = mouthNow;
					// From tick 10, the mouth's sweep between this tick and the next step is
					// tested against the target's box grown by 2.2, so a fast leap cannot skip
					// past the target.
					if (!cast.impact && target != null && tick >= 10) { AABB mouthBox = target.m_20191_().m_82400_(2.2); Vec3 mouthProjectedPath = mouthNow.m_82549_(impulse); if (mouthBox.m_82390_(mouthNow) || mouthBox.m_82371_(swept, mouthProjectedPath).isPresent()) { cast.impact = true; cast.impactTick = now; stopMotion(entity); if (hit(entity, cast, target, 22.0F, true)) { bind(entity, target, 20, false); stagger(target, 12); } FenrirEffects.sound(entity, "jaw_snap", 2.0F, 0.65F); FenrirEffects.point(level, mouthNow, FenrirEffects.RED, 12, 1.0); } }
				}
				// Eight ticks after the bite, it shakes the target for 18 more damage if the mouth
				// is still near, releases its own hold and throws the target away.
				if (cast.impactTick >= 0 && now - cast.impactTick == 8 && target != null) { if (target.m_20191_().m_82400_(3.0).m_82390_(mouth(entity, target))) hit(entity, cast, target, 18.0F, false); if (BINDINGS.containsKey(target) && BINDINGS.get(target).owner.equals(entity.m_20148_())) endBinding(target); FenrirSpace.push(target, entity.m_20182_(), 1.2, 0.25); }
			}
			case HOWL -> {
				// The howl lands on tick 2. Weak factions are stunned for 100 ticks, and any
				// target below 40% of the caster's max health is staggered for 24.
				if (tick == 2) { cast.released = true; double radius = 15.0; area(entity, cast, entity.m_20182_().m_82520_(0, 1, 0), radius, 32.0F, true);
					for (LivingEntity near : FenrirSpace.nearby(entity, entity.m_20182_(), radius)) { near.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1, false, false)); if (FenrirHowl.weakFaction(entity, near)) { stagger(near, 100); near.m_7292_(new MobEffectInstance(MinepieceModMobEffects.STUN.get(), 100, 0, false, false)); near.getPersistentData().m_128356_("FenrirKnockdown173", now + 100L); } else if (near.m_21233_() < entity.m_21233_() * 0.4) stagger(near, 24); }
					MobEffectInstance old = entity.m_21124_(MinepieceModMobEffects.SOVEREIGN_HAKI.get()); entity.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SOVEREIGN_HAKI.get(), 40, Math.max(0, old == null ? 0 : old.m_19564_()), false, false)); entity.getPersistentData().m_128356_("FenrirHowlRelease182", now); entity.getPersistentData().m_128356_("FenrirShake173", now + 12L); FenrirEffects.sound(entity, "howl", 3.0F, 1.0F); FenrirNetwork.sync(entity); }
				if (tick >= 14) { finish(entity, state); return; }
			}
			case JAWS -> {
				// From tick 8 to 27, non-boss targets within 14 blocks are dragged toward the
				// mouth at 0.35 per tick, keeping 40% of their own velocity.
				if (tick >= 8 && tick < 28 && target != null && entity.m_20280_(target) <= 196.0 && !FenrirSpace.boss(target)) { Vec3 pull = mouth(entity, target).m_82546_(target.m_20191_().m_82399_()).m_82541_().m_82490_(0.35); target.m_20256_(target.m_20184_().m_82490_(0.4).m_82549_(pull)); target.f_19864_ = true; }
				// The bite at tick 20 needs the mouth within 3 blocks of the target's box. Bosses
				// within 14 blocks are hit regardless, and a landed bite sets impact for the
				// tick-42 finisher.
				if (tick == 20 && target != null && (target.m_20191_().m_82400_(3.0).m_82390_(mouth(entity, target)) || FenrirSpace.boss(target) && entity.m_20280_(target) <= 196.0)) { cast.impact = hit(entity, cast, target, 20.0F, true); if (cast.impact) bind(entity, target, 30, false); }
				if (tick == 42 && cast.impact && target != null) { hit(entity, cast, target, 25.0F, false); if (BINDINGS.containsKey(target) && BINDINGS.get(target).owner.equals(entity.m_20148_())) endBinding(target); FenrirSpace.push(target, entity.m_20182_(), FenrirSpace.boss(target) ? 0.70 : 2.0, 0.30); FenrirEffects.sound(entity, "jaw_snap", 2.0F, 0.6F); }
			}
			case SHATTER -> {
				stopMotion(entity); if (tick < 20 && tick % 4 == 0) { FenrirEffects.ring(level, entity.m_20182_(), 3.0 + tick * 0.08, FenrirEffects.GOLD, 12); FenrirEffects.point(level, FenrirSpace.world(entity, 0, 5.0, 2.0), FenrirEffects.DARK, 4, 2.0); }
				// The detonation at tick 20 frees the caster again, hits and throws everything
				// within 10 blocks, and starts 180 ticks of rage.
				if (tick == 20) { releaseImpairments(entity); area(entity, cast, entity.m_20182_(), 10.0, 20.0F, true); for (LivingEntity near : FenrirSpace.nearby(entity, entity.m_20182_(), 10.0)) FenrirSpace.push(near, entity.m_20182_(), 1.6, 0.35); rage(entity, now + 180L); FenrirEffects.ring(level, entity.m_20182_(), 10.0, FenrirEffects.GOLD, 28); FenrirEffects.sound(entity, "binding_break", 3.0F, 0.75F); FenrirEffects.sound(entity, "howl", 2.0F, 0.65F); entity.getPersistentData().m_128356_("FenrirShake173", now + 18L); FenrirEffects.debris(entity, entity.m_20182_(), FenrirSpace.forward(cast.yaw)); FenrirNetwork.sync(entity); }
			}
			case CHARGE -> { if (MoonBreaker.tick(entity, cast, target, now)) { finish(entity, state); return; } }
			case STORM -> {
				if (tick == 8) FenrirEffects.sound(entity, "howl", 2.0F, 1.0F);
				if (tick >= 6 && tick <= 76 && tick % 8 == 0) { entity.getPersistentData().m_128356_("FenrirShake173", now + 10L); FenrirNetwork.sync(entity); }
				// From tick 18 to 108, a new strike point is picked every 6 ticks. The 2.39996
				// angle step spreads the points around the target, every third pulse lands dead
				// centre, and points more than 24 blocks from the storm origin are pulled to a
				// ring 12 blocks around it.
				if (tick >= 18 && tick <= 108 && (tick - 18) % 6 == 0) { Vec3 center = target != null ? target.m_20182_() : cast.storm; int pulse = (tick - 18) / 6; double theta = (entity.m_19879_() * 31 + pulse) * 2.39996; double radius = pulse % 3 == 0 ? 0 : 2.5 + pulse % 3; Vec3 requested = center.m_82520_(Math.cos(theta) * radius, 8, Math.sin(theta) * radius); if (requested.m_82557_(cast.storm) > 24.0 * 24.0) requested = cast.storm.m_82520_(Math.cos(theta) * 12.0, 8, Math.sin(theta) * 12.0); cast.strike = FenrirSpace.floor(level, requested, 24); if (cast.strike == null) cast.strike = center; point(entity.getPersistentData(), "FenrirStrike", cast.strike); FenrirNetwork.sync(entity); }
				// Damage follows each marker 3 ticks later and tops each target up to at most 72
				// in total, 14 per strike.
				if (tick >= 21 && tick <= 111 && (tick - 21) % 6 == 0 && cast.strike != null) { for (LivingEntity near : FenrirSpace.nearby(entity, cast.strike.m_82520_(0, 1, 0), 3.6)) { float used = cast.ledger.getOrDefault(near.m_20148_(), 0.0F); if (used < 72.0F) hit(entity, cast, near, Math.min(14.0F, 72.0F - used), false); } lightning(entity, level, cast.strike, now); FenrirEffects.terrain(entity, cast.strike, 3.5F, 3.8F); FenrirEffects.ring(level, cast.strike, 3.6, FenrirEffects.DARK, 12); }
				// At tick 116 the final strike hits the target's own position with a 5-block
				// radius, up to 24 damage and a total of 90.
				if (tick == 116 && target != null) { cast.strike = target.m_20182_(); point(entity.getPersistentData(), "FenrirStrike", cast.strike); for (LivingEntity near : FenrirSpace.nearby(entity, cast.strike.m_82520_(0, 1, 0), 5.0)) { float used = cast.ledger.getOrDefault(near.m_20148_(), 0.0F); if (used < 90.0F) hit(entity, cast, near, Math.min(24.0F, 90.0F - used), false); } lightning(entity, level, cast.strike, now); FenrirEffects.terrain(entity, cast.strike, 5.0F, 5.0F); }
			}
			case ULTIMATE -> { if (FenrirSunBeam.tick(entity, cast, target, now)) { finish(entity, state); return; } }
		}
		// Every move also ends at its table duration, except those that finished earlier through
		// their own return paths.
		cast.last = entity.m_20182_(); if (tick >= cast.move.duration) finish(entity, state);
	}

	/**
	 * A binding held by owner until end, anchored at anchor. When tickDamage is set, it deals 3
	 * damage at nextDamage and every 20 ticks after.
	 */
	private record Binding(UUID owner, long end, long nextDamage, Vec3 anchor, boolean tickDamage) {}
	public static final class State {
		/**
		 * Per-entity timers, all in ticks, with the energy pool used by NPCs. cast is non-null
		 * exactly while a move or basic attack runs.
		 */
		public int form, phase, combo; public long lastTick = Long.MIN_VALUE, nextDecision, transitionReady, transformUntil, m1Ready, lastCombat, nextShift, wolfUntil; public double energy, m1Fraction; public Cast cast;
		public long moonPlanUntil; public UUID moonPlanTarget;
		State(double energy) { this.energy = energy; }
	}
	public static final class Cast {
		/**
		 * A single move or basic attack. move is null for basic attacks. hit and ledger record,
		 * per target UUID, who has been struck and how much damage they have taken, which the once
		 * flag and the Storm and Ultimate caps rely on.
		 */
		public final FenrirMove move; public final int basic; public final long start; public final UUID target; public final Vec3 origin; public Vec3 aim, last, storm, strike; public float yaw; public double pounceSpeed;
		public double travelled;
		public boolean impact; public long impactTick = -1;
		public int stage; public long launchTick = -1; public long holdTick; public float launchYaw; public boolean released;
		public int basicDuration = 12, basicHit = 7;
		public final Set<UUID> hit = new HashSet<>(); public final Map<UUID, Float> ledger = new HashMap<>();
		/**
		 * Without a target, aim comes from the caster's line of sight up to 32 blocks. The storm
		 * origin starts at that same aim point.
		 */
		Cast(LivingEntity entity, FenrirMove move, int basic, LivingEntity target, long start) { this.move = move; this.basic = basic; this.target = target == null ? null : target.m_20148_(); this.start = start; origin = last = entity.m_20182_(); yaw = entity.m_146908_(); aim = target == null ? FenrirSpace.aim(entity, 32.0) : target.m_20191_().m_82399_(); storm = aim; }
	}
}
