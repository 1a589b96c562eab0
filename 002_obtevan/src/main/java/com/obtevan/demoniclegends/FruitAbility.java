/*
 * Handles a player's devil-fruit controls. It works out which fruit the player holds, keeps a
 * wrapped move selection and per-move ready ticks in the entity's persistent NBT, and on a cast
 * checks unlock, cooldown, stun and energy before starting the move on the transformed avatar or
 * through the thorn abilities. Each fruit kind owns a fixed Move table: kind picks the table,
 * selected picks the row, and readyKey and cooldown store the game tick when that row may be used
 * again. Imu selections saved under older layouts are remapped once, in the chain 20, 23, 31, when
 * selected is read on the server. The Forge events reset the Imu layout when the fruit is eaten
 * and end the morph on logout, dimension change or death.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.culverin.OmenCulverin;
import com.obtevan.demoniclegends.thorns.ThornAbilities;
import com.obtevan.demoniclegends.thorns.ThornRegistry;
import com.obtevan.demoniclegends.upgrade.CursorTargets;
import com.obtevan.demoniclegends.upgrade.DomiCooldown;
import com.obtevan.demoniclegends.upgrade.HornedWarrior;
import com.obtevan.demoniclegends.upgrade.IcePrison;
import com.obtevan.demoniclegends.upgrade.ImuFruitCovenant;
import com.obtevan.demoniclegends.upgrade.ImuPlayerCombat;
import com.obtevan.demoniclegends.upgrade.NemesisSequence;
import com.obtevan.demoniclegends.upgrade.Possession;
import com.obtevan.demoniclegends.upgrade.PossessionActivation;
import com.obtevan.demoniclegends.upgrade.PossessionAim;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;
import com.obtevan.demoniclegends.upgrade.SkillBounty;
import com.obtevan.demoniclegends.upgrade.ZoanForms;
import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.MinePieceCombat;

import java.util.Comparator;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.TechniqueDecideProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class FruitAbility {
	private static final String SELECT = "LegendsFruitSelect";
	/**
	 * Energy is paid on a successful cast and cooldown is in game ticks. Bounty is the threshold
	 * handed to SkillBounty.unlocked, and action is the Imu dispatch id used by cast and readyKey.
	 * The three-argument form gives bounty 0 and action -1, and every non-Imu table uses it.
	 */
	private record Move(String name, int energy, int cooldown, long bounty, int action) { Move(String n,int e,int c){this(n,e,c,0L,-1);} }
	private record Incoming(DamageSource source, long tick) {}
	/**
	 * Imu moves are listed in selection order with bounty rising, but their action ids are not in
	 * order. The UI index is the array position, while cooldown keys and dispatch use action.
	 * Example: index 4 is Stigma, whose action is 1.
	 */
	private static final Move[] IMU = {new Move("Draw Legendary Weapon",0,40,10_000_000L,5), new Move("MinePiece Sword Combo",10,30,25_000_000L,6), new Move("Grant Guardian Halos",40,60,50_000_000L,9), new Move("Sword of Wrath: Gram",85,140,250_000_000L,4), new Move("Stigma",90,180,500_000_000L,1), new Move("Omen",120,160,750_000_000L,2),
		new Move("Omen Culverin",140,240,1_000_000_000L,12), new Move("Morning Star",160,180,1_500_000_000L,3), new Move("Nova Eclipse",180,220,2_000_000_000L,0),
		new Move("Domi Reversi",200,3600,2_500_000_000L,10), new Move("Nemesis",260,400,2_750_000_000L,8), new Move("Possession",260,3600,3_000_000_000L,11)};
	/**
	 * Used for kind 2 and also as the default branch of moves. Its cooldown values are never read,
	 * because cooldown applies a flat 140 ticks for kind 2.
	 */
	private static final Move[] NIDHOGG = {new Move("Thrudheim (hold)",360,160), new Move("Nidhogg Bite",300,45), new Move("Ragna-Five Arrows (hold)",420,200)};
	private static final Move[] THORNS = {new Move("Summon Gun Snakes",100,1800), new Move("Needle Barrage",90,220), new Move("Crimson Lotus",140,300),
			new Move("Thorn Prison",100,240), new Move("Briar Wall",85,200), new Move("Thorn Whip",80,120), new Move("Briar Burst",120,260)};
	private static final Move[] NIGHTMARES = {new Move("Summon Rain God Zaza",200,3600), new Move("Nightmare Gate",120,400)};
	private static final Move[] MARS = {new Move("Itsumade Mouth Beam",220,240), new Move("Itsumade Talon Dive",160,160), new Move("Itsumade Wing Gust",140,200)};
	private static final Move[] FENGXI = {new Move("Fengxi Blade Tusks",200,240), new Move("Fengxi Ram",180,200), new Move("Fengxi Conqueror Roar",260,600)};
	private static final Move[] WORM = {new Move("Sandworm Tunnel Ambush",160,240), new Move("Sandworm Vacuum",200,280), new Move("Sandworm Devour",140,200)};

	/**
	 * Maps the held fruit to a kind: Imu 1, Nidhogg 2, Thorn 3, Nightmare 4, otherwise whatever
	 * ZoanForms.fruitKind returns. The result is 0 when the player-variables capability is absent.
	 */
	public static int kind(Entity entity) {
		return entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).map(v -> v.PlayerDevilFruit.m_150930_((Item) DemonicLegends.IMU_FRUIT.get()) ? 1
				: v.PlayerDevilFruit.m_150930_((Item) DemonicLegends.NIDHOGG_FRUIT.get()) ? 2
				: v.PlayerDevilFruit.m_150930_((Item) ThornRegistry.THORN_FRUIT.get()) ? 3
				: v.PlayerDevilFruit.m_150930_((Item) ThornRegistry.NIGHTMARE_FRUIT.get()) ? 4 : ZoanForms.fruitKind(v.PlayerDevilFruit)).orElse(0);
	}

	/**
	 * True only when a fruit is held and devil abilities are enabled or PlayerSkill1 is 0 or 6.
	 */
	public static boolean fruitMode(Entity entity) {
		return kind(entity) > 0 && entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).map(v -> v.UseDevilAbilities || v.PlayerSkill1 == 0 || v.PlayerSkill1 == 6).orElse(false);
	}

	public static Entity avatar(ServerPlayer player) { return PlayerMorphs.avatar(player); }
	/**
	 * Counts as active only with an avatar present and not in the human Imu form.
	 */
	public static boolean active(ServerPlayer player) { return avatar(player) != null && !PlayerMorphs.humanImu(player); }
	/**
	 * Kinds 2, 0 and any other value not listed all fall to the Nidhogg table.
	 */
	private static Move[] moves(Entity entity) { return switch (kind(entity)) { case 1 -> IMU; case 3 -> THORNS; case 4 -> NIGHTMARES; case 5 -> MARS; case 6 -> FENGXI; case 7 -> WORM; default -> NIDHOGG; }; }
	public static int moveCount(Entity entity) { return moves(entity).length; }

	/** Moves stored Imu cooldowns and the selection from the old skill layout to the current one. */
	private static void migrateImuSkills(Entity entity) {
		// Acts only on the server for Imu holders, and the ImuSkillLayout20 flag makes it run
		// once.
		if (entity.m_9236_().f_46443_ || kind(entity) != 1) return;
		CompoundTag tag = entity.getPersistentData(); if (tag.m_128471_("ImuSkillLayout20")) return;
		long[] ready = new long[13];
		// All 13 old keys are read and removed first, so any slot not written back below is
		// dropped.
		for (int i = 0; i < ready.length; i++) { ready[i] = tag.m_128454_("LegendsFruitReady1_" + i); tag.m_128473_("LegendsFruitReady1_" + i); }
		for (int i = 0; i < 5; i++) if (ready[i] > 0) tag.m_128356_("LegendsFruitReady1_" + i, ready[i]);
		// Old slots 0 to 4 keep their key, slots 6 to 11 move down by one, and old slots 5 and 12
		// are lost. Only positive ticks are written back. Example: a ready tick at old slot 7 ends
		// up under key _6.
		for (int i = 6; i <= 11; i++) if (ready[i] > 0) tag.m_128356_("LegendsFruitReady1_" + (i - 1), ready[i]);
		// The selection follows the same shift and falls back to 0 if it pointed at a dropped
		// slot. Example: 8 becomes 7, and 5 or 12 becomes 0.
		int selected = tag.m_128451_(SELECT); tag.m_128405_(SELECT, selected >= 6 && selected <= 11 ? selected - 1 : selected == 5 || selected >= 12 ? 0 : selected);
		tag.m_128379_("ImuSkillLayout20", true);
	}

	private static void migrateBountyLayout(Entity entity) {
		if (entity.m_9236_().f_46443_ || kind(entity) != 1 || entity.getPersistentData().m_128471_("ImuSkillLayout23")) return;
		// Applies layout 20 first, so the selection remapped here is already in that layout.
		migrateImuSkills(entity); CompoundTag tag = entity.getPersistentData(); int selected = tag.m_128451_(SELECT);
		// Previous selection index for each slot of the bounty-sorted layout.
		int[] order = {5, 6, 9, 7, 4, 1, 2, 12, 3, 0, 10, 8, 11};
		// Stores the slot whose previous index equals the stored selection. Example: a stored 9
		// sits at slot 2, so 2 is saved. A value missing from the table is left as it was. Only
		// the selection changes here; the ready keys are not touched.
		for (int i = 0; i < order.length; i++) if (order[i] == selected) { tag.m_128405_(SELECT, i); break; }
		tag.m_128379_("ImuSkillLayout23", true);
	}

	private static void migrateNemesisLayout(Entity entity) {
		// Runs the earlier steps before its own guard, so the flags are always applied in the
		// order 20, 23, 31.
		migrateBountyLayout(entity);
		if (entity.m_9236_().f_46443_ || kind(entity) != 1) return;
		CompoundTag tag = entity.getPersistentData(); if (tag.m_128471_("ImuSkillLayout31")) return;
		// Slot 3 moves to 10 and slots 4 to 10 move down by one, so 4 becomes 3 and 10 becomes 9.
		// Slots below 3 and above 10 are kept.
		int selected = tag.m_128451_(SELECT); tag.m_128405_(SELECT, selected == 3 ? 10 : selected > 3 && selected <= 10 ? selected - 1 : selected);
		// Clears the ready tick kept under action 7; no current IMU move has 7 as its action.
		tag.m_128473_("LegendsFruitReady1_7"); tag.m_128379_("ImuSkillLayout31", true);
	}

	public static int selected(Entity entity) {
		// Reading the selection is the point where old Imu layouts get migrated.
		migrateNemesisLayout(entity);
		// The client reads the synced PlayerSelectNumber, while the server reads its own NBT
		// value.
		int selected = entity.m_9236_().f_46443_ ? entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).map(v -> (int) v.PlayerSelectNumber).orElse(0) : entity.getPersistentData().m_128451_(SELECT);
		// Wraps any stored value into range. Example: -1 with 12 Imu moves gives 11, and 14 with 3
		// Nidhogg moves gives 2.
		return Math.floorMod(selected, moves(entity).length);
	}

	/** Action id of the selected move for the Imu fruit; the selected index for other fruits. */
	public static int selectedAction(Entity entity) { int index = selected(entity); return kind(entity) == 1 ? IMU[index].action : index; }
	/**
	 * Wraps the index the same way selected does. Every non-Imu move has bounty 0.
	 */
	public static long bountyRequired(Entity entity, int index) { return moves(entity)[Math.floorMod(index, moves(entity).length)].bounty; }
	public static boolean unlocked(Entity entity, int index) { return SkillBounty.unlocked(entity, bountyRequired(entity, index)); }
	public static int energyCost(Entity entity, int index) { return moves(entity)[Math.floorMod(index, moves(entity).length)].energy; }
	/**
	 * Example: Imu index 4 (Stigma, action 1) gives "LegendsFruitReady1_1". The index is not
	 * wrapped here, so for Imu it must already be inside the table.
	 */
	public static String readyKey(Entity entity, int index) { return "LegendsFruitReady" + kind(entity) + "_" + (kind(entity) == 1 ? IMU[index].action : index); }
	/**
	 * Stores the tick at which the move becomes ready. Example: at game time 1000, Imu index 0
	 * with cooldown 40 is ready at 1040; any Nidhogg move is ready at 1140.
	 */
	public static void cooldown(ServerPlayer player, int index) { player.getPersistentData().m_128356_(readyKey(player, index), player.m_9236_().m_46467_() + (kind(player) == 2 ? 140 : moves(player)[index].cooldown)); }

	public static void select(Entity entity, int delta) {
		if (kind(entity) == 0) return;
		// Selection is locked while a LegendEntity avatar is mid-action.
		if (entity instanceof ServerPlayer player && avatar(player) instanceof LegendEntity legend && legend.action() != 0) return;
		// step keeps the locked-move skip going in the direction of delta. A delta of 0 keeps the
		// current move if it is unlocked.
		int length = moves(entity).length, next = Math.floorMod(selected(entity) + delta, length), step = delta < 0 ? -1 : 1;
		int scanned = 0;
		// Scans at most length slots. If none is unlocked, next wraps back to its start and the
		// locked name is replaced by a notice.
		while (scanned < length && !unlocked(entity, next)) { next = Math.floorMod(next + step, length); scanned++; }
		entity.getPersistentData().m_128405_(SELECT, next);
		Move move = moves(entity)[next];
		// Pushes the chosen index, energy cost and label to the MinePiece technique display.
		TechniqueDecideProcedure.execute(entity, false, false, move.energy, next, unlocked(entity, next) ? move.name : "No fruit techniques unlocked");
	}

	public static boolean transform(Entity entity) {
		// While possessing an actor, the transform key is forwarded to it as input 2.
		if (entity instanceof ServerPlayer player && Possession.actor(player) != null)
			return Possession.npcInput(player, 2);
		if (IcePrison.frozen(entity)) return false;
		// Sea weakness only blocks becoming transformed, so an already transformed player can
		// still switch back.
		if (entity instanceof ServerPlayer player && (avatar(player) == null || PlayerMorphs.humanImu(player)) && SeaWeakness.blocked(entity)) return false;
		// Thorn users never change form and get an action-bar notice instead.
		if (kind(entity) == 3) {
			if (entity instanceof ServerPlayer player) player.m_5661_(Component.m_237113_("This fruit has abilities and does not change your form."), true);
			return false;
		}
		// An untransformed Imu avatar toggles the Horned Warrior state instead of going through
		// the general morph.
		if (entity instanceof ServerPlayer player && !PlayerMorphs.humanImu(player) && avatar(player) instanceof ImuEntity imu && !imu.transformed())
			return HornedWarrior.toggle(player, imu);
		return PlayerMorphs.transform(entity);
	}

	public static void stop(ServerPlayer player) { PlayerMorphs.stop(player); }
	/**
	 * The divisor is at least 1, so zero max health cannot divide by zero. Example: 10 of 20
	 * health gives 0.5.
	 */
	public static float damageRatio(LivingEntity entity) { return entity.m_21223_() / Math.max(1.0F, entity.m_21233_()); }
	public static boolean redirectDamage(LivingEntity entity, DamageSource source, float amount) { return entity.m_6469_(source, amount); }
	public static void follow(LivingEntity entity) { PlayerMorphs.follow(entity); }

	/**
	 * Creative players always pass and pay nothing.
	 */
	public static boolean spend(ServerPlayer player, double cost) {
		MinepieceModVariables.PlayerVariables variables = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
		if (variables == null || (!player.m_7500_() && variables.PlayerEnergy < cost)) return false;
		// Energy is clamped at 0 and synced to the client only when it actually changes.
		if (!player.m_7500_()) { variables.PlayerEnergy = Math.max(0, variables.PlayerEnergy - cost); variables.syncPlayerVariables(player); }
		return true;
	}

	/** Nearest living entity along a 256-block aim line; otherwise the closest one in front of the player within 160 blocks. */
	private static LivingEntity target(ServerPlayer player, Entity morph) {
		// The aim line runs 256 blocks from the eyes along the look direction, and candidates come
		// from its bounding box grown by 16.
		Vec3 start = player.m_146892_(), end = start.m_82549_(player.m_20154_().m_82490_(256));
		LivingEntity line = null; double lineDistance = Double.MAX_VALUE;
		for (LivingEntity candidate : player.m_284548_().m_6443_(LivingEntity.class, new AABB(start, end).m_82400_(16),
				entity -> entity != player && entity != morph && entity.m_6084_() && !player.m_7307_(entity)
						&& (!(entity instanceof Player other) || !other.m_5833_() && (!other.m_7500_()
								|| kind(player) == 1 && selectedAction(player) == 11)))) {
			// Each candidate box is grown by 2 and clipped against the line, and the squared
			// distance from the eyes to the hit point ranks it. A miss ranks last.
			double distance = candidate.m_20191_().m_82400_(2).m_82371_(start, end).map(start::m_82557_).orElse(Double.MAX_VALUE);
			if (distance < lineDistance) { lineDistance = distance; line = candidate; }
		}
		if (line != null) return line;
		return player.m_284548_().m_6443_(LivingEntity.class, player.m_20191_().m_82400_(160), entity ->
				entity != player && entity != morph && entity.m_6084_() && !player.m_7307_(entity)
						&& entity.m_20182_().m_82546_(start).m_82541_().m_82526_(player.m_20154_()) > 0.65
						&& (!(entity instanceof Player other) || !other.m_5833_() && (!other.m_7500_()
								|| kind(player) == 1 && selectedAction(player) == 11)))
				.stream().min(Comparator.comparingDouble(player::m_20280_)).orElse(null);
	}

	public static boolean cast(Entity entity) {
		if (entity instanceof ServerPlayer player && Possession.session(player) != null)
			return Possession.npcInput(player, 4);
		if (!(entity instanceof ServerPlayer player) || kind(player) == 0 || !player.m_6084_() || player.m_5833_() || IcePrison.frozen(player) || SeaWeakness.blocked(player)) return false;
		// An Imu holder without an avatar is set up in human form first, so the avatar checks
		// below can see it.
		if (avatar(player) == null && kind(player) == 1) PlayerMorphs.prepareHumanImu(player);
		// A selected possession activation takes priority over the chosen fruit move.
		if (PossessionActivation.selected(player))
			return PossessionActivation.cast(player);
		// Thorn and Nightmare moves need no avatar. They check cooldown, stun, technique lock and
		// energy, then pay energy and start the cooldown only if ThornAbilities.cast succeeds.
		if (kind(player) == 3 || kind(player) == 4) {
			int index = selected(player); Move move = moves(player)[index]; long now = player.m_9236_().m_46467_();
			if (now < player.getPersistentData().m_128454_(readyKey(player, index))) {
				if (kind(player) == 1 && index == 10) DomiCooldown.show(player, player.getPersistentData().m_128454_(readyKey(player, index)) - now);
				return false;
			}
			if (player.m_21023_(MinePieceBridge.effect("stun"))) return false;
			MinepieceModVariables.PlayerVariables variables = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
			if (variables == null || variables.noChangeTechnique || !player.m_7500_() && variables.PlayerEnergy < move.energy) return false;
			if (!ThornAbilities.cast(player, kind(player), index)) return false;
			spend(player, move.energy); cooldown(player, index); return true;
		}
		// Every other kind needs a transformed avatar that is a Mob.
		if (avatar(player) == null) { player.m_5661_(Component.m_237113_("You need to transform before using this fruit's moves."), true); return false; }
		if (!(avatar(player) instanceof Mob actor)) return false;
		int index = selected(player); Move move = moves(player)[index]; long now = player.m_9236_().m_46467_();
		if (!unlocked(player, index)) { player.m_5661_(Component.m_237113_("This move requires a bounty of " + move.bounty + "."), true); return false; }
		if (now < player.getPersistentData().m_128454_(readyKey(player, index))) {
			// Seconds are rounded up. Example: 21 ticks left gives (21 + 19) / 20 = 2, and 20
			// ticks gives 1.
			long left = player.getPersistentData().m_128454_(readyKey(player, index)) - now;
			if (kind(player) == 1 && move.action == 10) DomiCooldown.show(player, left);
			else player.m_5661_(Component.m_237113_(move.name + " is ready in " + ((left + 19) / 20) + " seconds."), true);
			return false;
		}
		if (player.m_21023_(MinePieceBridge.effect("stun"))) {
			player.m_5661_(Component.m_237113_("You cannot use a skill while stunned."), true);
			return false;
		}
		MinepieceModVariables.PlayerVariables variables = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
		if (variables == null) return false;
		if (!player.m_7500_() && variables.PlayerEnergy < move.energy) { player.m_5661_(Component.m_237113_(move.name + " requires " + move.energy + " energy."), true); return false; }
		// The technique lock blocks non-Imu avatars only.
		if (!(actor instanceof ImuEntity) && variables.noChangeTechnique) return false;

		boolean started;
		if (actor instanceof ImuEntity imu) {
			// An Imu move is refused while another action, combat skill or culverin charge is
			// still running.
			if (imu.action() != 0 || MinePieceCombat.skillActive(imu) || OmenCulverin.charging(imu)) {
				player.m_5661_(Component.m_237113_("Finish your current move before using " + move.name + "."), true);
				return false;
			}
			// Possession uses its own aim, and Domi Reversi aims at a Mob that DemonRules accepts.
			// All other moves use target above.
			LivingEntity target = move.action == 11 ? PossessionAim.target(player, actor) : move.action == 10 ? CursorTargets.aim(player, actor, candidate -> candidate instanceof Mob mob && DemonRules.eligible(player, mob), false).target() : target(player, actor);
			// The actor's target is set even when null, which replaces any target it had before.
			actor.m_6710_(target);
			if (move.action == 10 && target == null) {
				player.m_5661_(Component.m_237113_("Aim at an unconverted marine or pirate within 128 blocks."), true);
				return false;
			}
			// Action ids without a case here, such as 11, leave started false and lead to the
			// failure message below.
			started = switch (move.action) { case 0 -> imu.startNovaEclipse(); case 1 -> ImuPlayerCombat.stigma(player, imu, target); case 2 -> imu.startOmen(); case 3 -> imu.startMorningStar();
				// The weapon draw always reports success after picking the next index and
				// summoning it.
				case 4 -> imu.startSwordOfWrath(); case 5 -> { int drawn = TemporaryWorldWeapons.nextIndex(player, imu); TemporaryWorldWeapons.begin(player, drawn); imu.summonWeapon(drawn); yield true; }
				case 6 -> ImuPlayerCombat.combo(player, imu); case 8 -> NemesisSequence.start(imu); case 9 -> GuardianHalo.grantAimed(player, imu); case 10 -> imu.startDomiReversi(player, target);
				case 12 -> OmenCulverin.start(imu); default -> false; };
		}
		else if (actor instanceof LegendEntity dragon) started = PlayerDragonCombat.start(player, dragon, index);
		else if (kind(player) >= 5) started = ZoanForms.cast(player, actor, index);
		else return false;
		// On failure no energy is spent and no cooldown starts.
		if (!started) {
			player.m_5661_(Component.m_237113_((kind(player) == 1 && move.action == 10)
							? "Domi Reversi needs an unconverted marine or pirate in the aimed area."
							: kind(player) == 1 && move.action == 11
							? "Aim at a supported character to possess them. Occupied or frozen bodies cannot be possessed."
							: kind(player) == 1 && move.action == 8
							? "Aim at a living enemy and wait for Nemesis to be ready."
							: "The move is not ready or its target is out of reach."),
					true);
			return false;
		}
		spend(player, move.energy);
		// For the Nidhogg fruit only the bite starts its cooldown here.
		if (kind(player) != 2 || index == 1) cooldown(player, index);
		// Passes Domi Reversi's full 3600-tick cooldown to its own display.
		if (kind(player) == 1 && move.action == 10) DomiCooldown.show(player, move.cooldown);
		return true;
	}

	public static void perfectGuard(Entity entity) {
		// The Imu avatar is told only when MinePieceCombat accepts the perfect guard.
		if (entity instanceof ServerPlayer player && avatar(player) instanceof ImuEntity imu && MinePieceCombat.perfectGuard(player)) imu.confirmPlayerPerfectGuard();
	}

	@SubscribeEvent public static void tick(TickEvent.PlayerTickEvent event) { PlayerMorphs.tick(event); }

	/**
	 * Runs at lowest priority, after the other listeners, and acts only if the player by then has
	 * a fruit recorded.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST) public static void eaten(LivingEntityUseItemEvent.Finish event) {
		if (event.getEntity() instanceof ServerPlayer player && kind(player) > 0) {
			if (event.getItem().m_150930_((Item) DemonicLegends.IMU_FRUIT.get())) {
				CompoundTag tag = player.getPersistentData();
				// Fresh Imu data is marked as already in every layout, so the migrations never
				// remap the new 0 selection.
				tag.m_128379_("ImuSkillLayout20", true); tag.m_128379_("ImuSkillLayout23", true); tag.m_128379_("ImuSkillLayout31", true);
				tag.m_128405_(SELECT, 0); ImuFruitCovenant.grant(player);
			}
			// Re-selects in place, which moves to the first unlocked move and refreshes the
			// technique display.
			select(player, 0);
			// Turning on UseDevilAbilities makes fruitMode true right away, and the sync sends it
			// to the client.
			player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(v -> { v.UseDevilAbilities = true; v.syncPlayerVariables(player); });
		}
	}

	@SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) { if (event.getEntity() instanceof ServerPlayer player) stop(player); }
	@SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) { if (event.getEntity() instanceof ServerPlayer player) stop(player); }
	/**
	 * Highest priority ends the morph before any other death listener runs.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST) public static void death(LivingDeathEvent event) { if (event.getEntity() instanceof ServerPlayer player) stop(player); }
}
