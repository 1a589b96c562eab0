/*
 * Lets a player feed a Devil Fruit to a recruited NPC and then runs that NPC's fruit combat on the
 * server. feed checks crew membership and the one-fruit rule, stores a one-item copy of the fruit
 * in the mob's persistent data and calls initialize to fill the minepiece capability; fed and
 * fruit read that copy back. tick refreshes that state, decides whether the mob is fighting, and
 * hands the decision to the morph, Fenrir, wind, Kid or thorn code, or else starts a native
 * technique that stopNative later ends. decision forces one out-of-cycle pass, and died ends a
 * running cast.
 */
package com.obtevan.demoniclegends.fruits;

import com.obtevan.demoniclegends.fenrir.FenrirController;
import com.obtevan.demoniclegends.fenrir.FenrirMove;
import com.obtevan.demoniclegends.integration.CrewLink;
import com.obtevan.demoniclegends.kid.KidController;
import com.obtevan.demoniclegends.kid.KidMove;
import com.obtevan.demoniclegends.thorns.ThornCombat;
import com.obtevan.demoniclegends.thorns.ThornRegistry;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;
import com.obtevan.demoniclegends.wind.WindController;
import com.obtevan.demoniclegends.wind.WindMove;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.ResetCounterProcedure;
import net.mcreator.minepiece.procedures.ReturnDevilFruitEatenProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class CrewFruitCombat {

	/**
	 * Persistent-data key holding the eaten fruit stack; its presence is what marks a mob as fed.
	 */
	public static final String FRUIT = "NewEraCrewFruit190";

	public static boolean supported(Mob mob) {
		ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_());
		// Accepts only entity types from the four listed namespaces, and not paths starting with
		// corps_.
		return id != null && !id.m_135815_().startsWith("corps_")
				&& Set.of("minepiece", "demoniclegends", "neronaimu", "voidcentury").contains(id.m_135827_());
	}

	public static boolean fed(Entity e) {
		return e instanceof Mob && e.getPersistentData().m_128441_(FRUIT);
	}

	public static ItemStack fruit(Entity e) {
		return fed(e) ? ItemStack.m_41712_(e.getPersistentData().m_128469_(FRUIT)) : ItemStack.f_41583_;
	}

	public static boolean crew(ServerPlayer player, Mob mob) {
		Scoreboard board = player.m_9236_().m_6188_();
		PlayerTeam captainTeam = board.m_83500_(player.m_36316_().getName());
		PlayerTeam crewTeam = board.m_83500_(mob.m_20149_());
		// && binds before ||: the player's and the mob's scoreboard entries must share one
		// non-null team, or CrewLink must report them allied.
		return captainTeam != null && captainTeam == crewTeam || CrewLink.allied(player, mob);
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void feed(PlayerInteractEvent.EntityInteract event) {
		// Only main-hand use of a recognised fruit on a supported mob is handled; all else passes
		// through to other listeners.
		if (event.getHand() != InteractionHand.MAIN_HAND || !(event.getTarget() instanceof Mob crew)
				|| !supported(crew) || !FruitCatalog.fruit(event.getItemStack()))
			return;
		// The client side just claims the interaction as a success so the vanilla interaction does
		// not run there; the server does the real work.
		if (event.getLevel().f_46443_) {
			event.setCanceled(true);
			event.setCancellationResult(InteractionResult.SUCCESS);
			return;
		}
		if (!(event.getEntity() instanceof ServerPlayer player))
			return;
		// From here on the event is consumed even when feeding is refused below, so the fruit is
		// never used on the mob in the usual way.
		event.setCanceled(true);
		event.setCancellationResult(InteractionResult.SUCCESS);
		if (!crew(player, crew)) {
			player.m_5661_(Component.m_237113_("Recruit this NPC into your crew before feeding a Devil Fruit."), true);
			return;
		}
		// Also refuses mobs that minepiece already reports as having eaten a fruit through its own
		// data.
		if (fed(crew) || !ReturnDevilFruitEatenProcedure.execute(crew).m_41619_()) {
			player.m_5661_(Component.m_237113_("This crewmate already has a Devil Fruit."), true);
			return;
		}
		ServerLevel world = player.m_284548_();
		ItemStack input = event.getItemStack();
		// With void claims on, the ledger must accept this fruit for the crewmate's UUID, or the
		// fruit is treated as already owned in this world.
		if (VoidFruitClaims.enabled(world) && !FruitLedger.get(world).consume(world, input, crew.m_20148_())) {
			player.m_5661_(Component.m_237113_("That Devil Fruit already exists in this world."), true);
			return;
		}
		// A one-count copy is stored, so the held stack is untouched until the shrink below.
		ItemStack stored = input.m_41777_();
		stored.m_41764_(1);
		crew.getPersistentData().m_128365_(FRUIT, stored.m_41739_(new CompoundTag()));
		crew.getPersistentData().m_128362_("NewEraFruitCaptain190", player.m_20148_());
		// The combat energy pool starts full at the 1000 cap used by tick.
		crew.getPersistentData().m_128347_("CrewFruitEnergy190", 1000.0);
		initialize(crew, stored);
		// Creative players keep the item, except under void claims, where a claimed fruit always
		// leaves the inventory.
		if (!player.m_7500_() || VoidFruitClaims.enabled(world))
			input.m_41774_(1);
		player.f_36096_.m_38946_();
		player.m_5661_(Component.m_237113_(crew.m_7755_().getString() + " ate " + stored.m_41786_().getString() + "."), true);
	}

	/**
	 * Writes the fruit and full energy into the capability that CrewFruitCapability attaches, then
	 * applies the fruit-user effect for an unlimited duration without particles; tick repeats this
	 * every 20 game ticks.
	 */
	public static void initialize(Mob crew, ItemStack fruit) {
		crew.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(data -> {
			data.PlayerDevilFruit = fruit.m_41777_();
			data.PlayerEnergyMAX = 1000.0;
			data.PlayerEnergy = 1000.0;
			data.UseDevilAbilities = true;
		});
		crew.m_7292_(new MobEffectInstance(MinepieceModMobEffects.DEVIL_FRUIT_USER.get(), Integer.MAX_VALUE, 0, false, false));
	}

	// Ends a native technique cast and gives back the held items saved when it started.
	private static void stopNative(Mob mob) {
		CompoundTag data = mob.getPersistentData();
		if (!data.m_128471_("CrewFruitCasting190"))
			return;
		data.m_128379_("CrewFruitCasting190", false);
		data.m_128379_("PRESS_Z", false);
		data.m_128347_("skill", 0);
		mob.m_21195_(MinepieceModMobEffects.SKILL.get());
		mob.m_20242_(false);
		for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND}) {
			String key = slot == EquipmentSlot.MAINHAND ? "CrewFruitSavedMain190" : "CrewFruitSavedOff190";
			// Saved items return only to an empty hand, so anything the mob picked up meanwhile is
			// kept and the saved copy is discarded.
			if (data.m_128441_(key) && mob.m_6844_(slot).m_41619_())
				mob.m_8061_(slot, ItemStack.m_41712_(data.m_128469_(key)));
			data.m_128473_(key);
		}
	}

	public static void decision(Entity e) {
		if (e instanceof Mob mob && fed(mob)
				&& !e.m_9236_().f_46443_ && !e.getPersistentData().m_128471_("CrewFruitDecision190")) {
			CompoundTag data = mob.getPersistentData();
			data.m_128379_("CrewFruitDecision190", true);
			try {
				tick(new LivingEvent.LivingTickEvent(mob));
			} finally {
				data.m_128473_("CrewFruitDecision190");
			}
		}
	}

	@SubscribeEvent(priority = EventPriority.HIGH)
	public static void died(LivingDeathEvent event) {
		if (event.getEntity() instanceof Mob mob && fed(mob))
			stopNative(mob);
	}

	@SubscribeEvent
	public static void tick(LivingEvent.LivingTickEvent event) {
		if (!(event.getEntity() instanceof Mob mob) || mob.m_9236_().f_46443_ || !fed(mob) || !mob.m_6084_())
			return;
		CompoundTag data = mob.getPersistentData();
		ItemStack fruit = fruit(mob);
		long tick = mob.m_9236_().m_46467_();
		// Refreshes the capability every 20 ticks and on the mob's first ticks, so fruit data
		// stays in place after loading.
		if (tick % 20L == 0L || mob.f_19797_ <= 1)
			initialize(mob, fruit);
		LivingEntity target = mob.m_5448_();
		// Combat needs a living, non-allied target closer than 64 blocks (4096 is 64 squared).
		boolean combat = target != null && target.m_6084_() && !mob.m_7307_(target) && mob.m_20280_(target) < 4096.0;
		if (combat)
			data.m_128356_("CrewFruitCombatUntil190", tick + 100L);
		// A running cast keeps the mob busy until combat ends, the cast times out or the skill effect is gone.
		if (data.m_128471_("CrewFruitCasting190")) {
			// PRESS_Z is released 30 ticks into the cast while the cast itself keeps going.
			if (tick >= data.m_128454_("CrewFruitRelease190"))
				data.m_128379_("PRESS_Z", false);
			if (!combat || tick >= data.m_128454_("CrewFruitStop190") || !mob.m_21023_(MinepieceModMobEffects.SKILL.get()))
				stopNative(mob);
			else
				return;
		}
		if (CrewFruitMorph.update(mob, fruit, combat))
			return;
		// Decisions happen only every 10 ticks unless decision() forced this pass, and never for
		// mobs without AI.
		if (!combat || mob.m_21525_() || tick % 10L != 0L && !data.m_128471_("CrewFruitDecision190"))
			return;
		// Stun, sea weakness, the sea-power effect or an unexpired cooldown each skip the
		// decision.
		if (mob.m_21023_(MinepieceModMobEffects.STUN.get()) || SeaWeakness.blocked(mob)
				|| mob.m_21023_(MinepieceModMobEffects.SEA_POWER.get()) || tick < data.m_128454_("CrewFruitNext190"))
			return;
		if (FenrirController.fruit(mob)) {
			// A Fenrir user in form 0 first switches to form 2 and spends this decision on that.
			if (FenrirController.form(mob) == 0) {
				FenrirController.changeForm(mob, 2, null);
				return;
			}
			if (FenrirController.busy(mob))
				return;
			List<FenrirMove> moves = Arrays.stream(FenrirMove.values()).filter(m -> m != FenrirMove.BEAST).toList();
			// Tries each move once, starting at the stored index: with 4 moves and sequence 5, it
			// tries 1, 2, 3, 0; the first success stores the next index and a 25-tick cooldown,
			// while all failing sets no cooldown.
			int start = data.m_128451_("CrewFruitSequence190");
			for (int i = 0; i < moves.size(); i++)
				if (FenrirController.start(mob, moves.get((start + i) % moves.size()), target)) {
					data.m_128405_("CrewFruitSequence190", start + i + 1);
					data.m_128356_("CrewFruitNext190", tick + 25L);
					break;
				}
			return;
		}
		if (WindController.fruit(mob)) {
			if (WindController.busy(mob))
				return;
			WindMove[] moves = WindMove.values();
			int start = data.m_128451_("CrewFruitSequence190");
			for (int i = 0; i < moves.length; i++)
				if (WindController.start(mob, moves[(start + i) % moves.length], target)) {
					data.m_128405_("CrewFruitSequence190", start + i + 1);
					data.m_128356_("CrewFruitNext190", tick + 25L);
					break;
				}
			return;
		}
		// Unlike the Fenrir and wind branches, there is no busy check here, and the cooldown is 40
		// ticks.
		if (KidController.fruit(mob)) {
			KidMove[] moves = KidMove.values();
			int start = data.m_128451_("CrewFruitSequence190");
			for (int i = 0; i < moves.length; i++)
				if (KidController.start(mob, moves[(start + i) % moves.length], target)) {
					data.m_128405_("CrewFruitSequence190", start + i + 1);
					data.m_128356_("CrewFruitNext190", tick + 40L);
					break;
				}
			return;
		}
		if (fruit.m_150930_(ThornRegistry.THORN_FRUIT.get())) {
			// The index cycles through 7 thorn moves; on failure neither the sequence nor the
			// cooldown changes, so the same move is tried next time.
			int move = data.m_128451_("CrewFruitSequence190") % 7;
			if (ThornCombat.perform(mob, move)) {
				data.m_128405_("CrewFruitSequence190", move + 1);
				data.m_128356_("CrewFruitNext190", tick + Math.max(80, ThornCombat.COOLDOWNS[move]));
			}
			return;
		}
		// A live skill effect means a technique is still in progress, so no new one starts.
		if (mob.m_21023_(MinepieceModMobEffects.SKILL.get()))
			return;
		int[] slots = NativeFruitTechniques.slots(fruit);
		if (slots.length == 0)
			return;
		int start = data.m_128451_("CrewFruitSequence190");
		// floorMod keeps the index non-negative even if the stored sequence has wrapped negative;
		// with 3 slots and sequence 4 it picks slots[1].
		int slot = slots[Math.floorMod(start, slots.length)];
		// Energy regenerates by 80 per decision; higher technique slots cost more.
		double energy = Math.min(1000.0, (data.m_128441_("CrewFruitEnergy190") ? data.m_128459_("CrewFruitEnergy190") : 1000.0) + 80.0);
		// Slot 21 costs 60 and slot 24 costs 105; with 20 stored energy a decision regains 80 to
		// reach 100, stays short of 105, saves 100 and waits 30 ticks.
		double cost = 60.0 + (slot - 21) * 15.0;
		if (energy < cost) {
			data.m_128347_("CrewFruitEnergy190", energy);
			data.m_128356_("CrewFruitNext190", tick + 30L);
			return;
		}
		// Held items are saved so stopNative can hand them back after the cast.
		data.m_128365_("CrewFruitSavedMain190", mob.m_21205_().m_41739_(new CompoundTag()));
		data.m_128365_("CrewFruitSavedOff190", mob.m_21206_().m_41739_(new CompoundTag()));
		data.m_128347_("CrewFruitEnergy190", energy - cost);
		data.m_128405_("CrewFruitSequence190", start + 1);
		// Cast timeline from now: PRESS_Z released at +30, cast stopped at +160 when the 160-tick
		// skill effect also ends, next decision allowed at +180.
		ResetCounterProcedure.execute(mob);
		data.m_128347_("skill", slot);
		data.m_128379_("PRESS_Z", true);
		data.m_128379_("CrewFruitCasting190", true);
		data.m_128356_("CrewFruitRelease190", tick + 30L);
		data.m_128356_("CrewFruitStop190", tick + 160L);
		data.m_128356_("CrewFruitNext190", tick + 180L);
		mob.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SKILL.get(), 160, 0, false, false));
	}

	private CrewFruitCombat() {
	}
}
