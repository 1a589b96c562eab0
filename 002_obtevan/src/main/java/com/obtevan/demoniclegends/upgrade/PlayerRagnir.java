/*
 * Lets a player trade a hammer item for a summoned NativeRagnirEntity companion, and turns it back
 * into that hammer on recall. toggle spawns the mob and stores state in the player's persistent
 * data: ITEM holds the saved hammer, MOB the mob's UUID and READY the cooldown tick. The mob
 * carries OWNER and the aggressive flag. recall undoes all of it and restores the hammer. tick
 * runs per mob: it picks targets and removes the mob once the owner link breaks. The event
 * handlers send right-clicks, attacks, deaths, tosses, logins, logouts and dimension changes into
 * toggle and recall.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.DemonicLegends;
import com.obtevan.demoniclegends.LegendDamage;
import com.obtevan.demoniclegends.NativeRagnirEntity;

import java.util.Comparator;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class PlayerRagnir {

	/**
	 * Hammer stacks keep their owner's UUID under this key; recall clears every inventory stack
	 * whose link matches the player.
	 */
	private static final String LINK = "PlayerRagnirLink22";
	private static final String ITEM = "PlayerRagnirWeapon22";
	private static final String MOB = "PlayerRagnirMob22";
	private static final String READY = "PlayerRagnirReady22";
	private static final String OWNER = "PlayerRagnirOwner22";
	/**
	 * Stored on both the mob and the player, so a new summon starts in the mode chosen last (see
	 * the copy in toggle and the toggle in interact).
	 */
	public static final String AGGRESSIVE = "RagnirAggressive155";

	/**
	 * True from a successful toggle until the next recall, because only those two write and remove
	 * ITEM.
	 */
	public static boolean summoned(Entity player) {
		return player.getPersistentData().m_128441_(ITEM);
	}

	/**
	 * While Ragnir is out, a hammer given to the player is reported as given but never added, so
	 * the player cannot hold a second hammer during a summon; any other stack goes through the
	 * normal inventory call.
	 */
	public static boolean grant(Inventory inv, ItemStack hammer) {
		if (hammer.m_150930_((Item) DemonicLegends.HAMMER.get()) && summoned(inv.f_35978_))
			return true;
		return inv.m_36054_(hammer);
	}

	public static boolean linked(ItemStack stack) {
		return stack.m_41783_() != null && stack.m_41783_().m_128403_(LINK);
	}

	/**
	 * Has three outcomes. A summon already out is recalled. A linked stack in hand is emptied. A
	 * real hammer spawns Ragnir if the cooldown has passed. True makes use cancel the normal item
	 * use; false lets it go ahead.
	 */
	public static boolean toggle(ServerPlayer player, ItemStack hand) {
		CompoundTag data = player.getPersistentData();
		if (data.m_128441_(ITEM)) {
			recall(player, false);
			return true;
		}
		if (linked(hand)) {
			hand.m_41764_(0);
			player.f_36096_.m_38946_();
			return true;
		}
		if (!hand.m_150930_((Item) DemonicLegends.HAMMER.get()) || hand.m_41619_()
				|| SeaWeakness.blocked(player) || IcePrison.frozen(player))
			return false;
		long now = player.m_9236_().m_46467_();
		// The cooldown is the later of the player's and the hammer's READY tick, which recall
		// writes to both after a fall, so dropping or swapping the hammer does not skip it.
		long ready = Math.max(data.m_128454_(READY), hand.m_41784_().m_128454_(READY));
		if (now < ready) {
			// Rounds the remaining ticks up to whole seconds: with 3600 ticks left, (3600+19)/20 =
			// 180, shown as 3:00; with 1 tick left, (1+19)/20 = 1, shown as 0:01.
			long seconds = (ready - now + 19) / 20;
			player.m_5661_(Component.m_237113_("Ragnir recovers in " + (seconds / 60) + ":"
					+ String.format("%02d", seconds % 60)), true);
			return true;
		}
		NativeRagnirEntity mob = (NativeRagnirEntity) ((EntityType<?>) DemonicLegends.RAGNIR.get())
				.m_20615_(player.m_9236_());
		if (mob == null)
			return false;

		// Only one item of the hand stack is copied and written to a tag; this copy is what recall
		// later returns.
		ItemStack weapon = hand.m_41777_();
		weapon.m_41764_(1);
		CompoundTag saved = weapon.m_41739_(new CompoundTag());
		// Puts the mob 12 blocks out along the player's look direction, with the vertical part
		// zeroed so it lands level with the player.
		mob.m_146884_(player.m_20182_()
				.m_82549_(player.m_20154_()
						.m_82542_(1, 0, 1)
						.m_82541_()
						.m_82490_(12)));
		// The owner is stored both as a UUID and as a string; tick rewrites the string if it ever
		// differs.
		mob.getPersistentData().m_128362_(OWNER, player.m_20148_());
		mob.getPersistentData().m_128359_("OWNER_UUID", player.m_20148_().toString());
		mob.getPersistentData().m_128379_(AGGRESSIVE, data.m_128471_(AGGRESSIVE));
		// Nothing has been written to the player or taken from the hand yet, so a refused spawn
		// leaves state unchanged.
		if (!player.m_9236_().m_7967_(mob))
			return false;

		data.m_128365_(ITEM, saved);
		data.m_128362_(MOB, mob.m_20148_());
		hand.m_41774_(1);
		player.m_5661_(Component.m_237113_("Ragnir summoned. Right-click the air with an empty main "
				+ "hand to recall him; sneak-right-click him toggles aggressive mode."), true);
		player.f_36096_.m_38946_();
		return true;
	}

	/**
	 * Searches every server level for the saved UUID, because the mob may be in another dimension;
	 * returns null with no MOB entry or no match.
	 */
	private static NativeRagnirEntity mob(ServerPlayer player) {
		CompoundTag data = player.getPersistentData();
		if (!data.m_128403_(MOB))
			return null;
		UUID uuid = data.m_128342_(MOB);
		for (ServerLevel level : player.f_8924_.m_129785_())
			if (level.m_8791_(uuid) instanceof NativeRagnirEntity mob)
				return mob;
		return null;
	}

	/**
	 * Returns at once when no hammer is saved, so the many handlers below can call it repeatedly.
	 * fell adds a 3600-tick cooldown to both the player and the hammer.
	 */
	public static void recall(ServerPlayer player, boolean fell) {
		CompoundTag data = player.getPersistentData();
		if (!data.m_128441_(ITEM))
			return;
		ItemStack weapon = ItemStack.m_41712_(data.m_128469_(ITEM));
		// The mob must be found before MOB is removed, because the lookup reads that key.
		NativeRagnirEntity mob = mob(player);
		data.m_128473_(ITEM);
		data.m_128473_(MOB);
		if (mob != null && !mob.m_213877_())
			mob.m_146870_();
		// Every linked stack owned by this player is cleared, and the first such slot is
		// remembered so the hammer goes back where the linked stack was.
		int slot = -1;
		for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
			ItemStack stack = player.m_150109_().m_8020_(i);
			if (linked(stack) && stack.m_41783_().m_128342_(LINK).equals(player.m_20148_())) {
				player.m_150109_().m_6836_(i, ItemStack.f_41583_);
				if (slot < 0)
					slot = i;
			}
		}
		if (fell) {
			long ready = player.m_9236_().m_46467_() + 3600;
			data.m_128356_(READY, ready);
			weapon.m_41784_().m_128356_(READY, ready);
			player.m_5661_(Component.m_237113_("Ragnir fell. The hammer is back; summon cooldown: 3:00."), true);
		}
		// Dropping LINK makes the returned hammer an ordinary one again, so linked() is false for
		// it.
		weapon.m_41784_().m_128473_(LINK);
		if (slot >= 0)
			player.m_150109_().m_6836_(slot, weapon);
		else if (!player.m_150109_().m_36054_(weapon))
			player.m_36176_(weapon, false);
		player.f_36096_.m_38946_();
	}

	/**
	 * Recall from an empty main hand. RagnirRecallReady158 sets a 10-tick lockout so one click
	 * arriving as several calls recalls only once.
	 */
	public static boolean recallEmpty(ServerPlayer player) {
		if (!player.m_6084_() || player.m_5833_() || !player.m_21205_().m_41619_()
				|| !summoned(player))
			return false;
		long now = player.m_9236_().m_46467_();
		CompoundTag data = player.getPersistentData();
		if (now < data.m_128454_("RagnirRecallReady158"))
			return false;
		data.m_128356_("RagnirRecallReady158", now + 10);
		recall(player, false);
		player.m_5661_(Component.m_237113_("Ragnir returned to your inventory as a hammer."), true);
		return true;
	}

	/**
	 * Finds the owner by its OWNER UUID across server levels; null on a non-server level or for a
	 * mob without an owner.
	 */
	public static ServerPlayer owner(NativeRagnirEntity ragnir) {
		if (!(ragnir.m_9236_() instanceof ServerLevel level)
				|| !ragnir.getPersistentData().m_128403_(OWNER))
			return null;
		UUID id = ragnir.getPersistentData().m_128342_(OWNER);
		for (ServerLevel each : level.m_7654_().m_129785_())
			if (each.m_8791_(id) instanceof ServerPlayer player)
				return player;
		return null;
	}

	/**
	 * A target must be alive, in Ragnir's level, not the owner or Ragnir itself, and not allied by
	 * team checks, ownership or LegendDamage.ally.
	 */
	private static boolean valid(NativeRagnirEntity ragnir, ServerPlayer player, LivingEntity target) {
		return target != null && target != player && target != ragnir && target.m_6084_()
				&& target.m_9236_() == ragnir.m_9236_()
				&& !player.m_7307_(target)
				&& !target.m_7307_(player)
				&& !allied(ragnir, target)
				&& !LegendDamage.ally(player, target);
	}

	/**
	 * Returns false only for a mob without OWNER. An owned mob is handled here, even when it is
	 * removed.
	 */
	public static boolean tick(NativeRagnirEntity ragnir) {
		if (!ragnir.getPersistentData().m_128403_(OWNER))
			return false;
		ServerPlayer player = owner(ragnir);
		// Removes the mob when its owner is gone or dead, or when MOB no longer names this mob,
		// for example after a recall or a newer summon.
		if (player == null || !player.m_6084_() || !player.getPersistentData().m_128403_(MOB)
				|| !player.getPersistentData().m_128342_(MOB).equals(ragnir.m_20148_())) {
			ragnir.m_146870_();
			return true;
		}
		if (!ragnir.getPersistentData().m_128461_("OWNER_UUID")
				.equals(player.m_20148_().toString()))
			ragnir.getPersistentData().m_128359_("OWNER_UUID", player.m_20148_().toString());
		// Target order: first the entity the player marked by attacking (RagnirTarget22), then
		// player.m_21188_(), each only if valid.
		LivingEntity target = null;
		CompoundTag data = player.getPersistentData();
		if (data.m_128403_("RagnirTarget22") && player.m_9236_() instanceof ServerLevel level
				&& level.m_8791_(data.m_128342_("RagnirTarget22")) instanceof LivingEntity linked
				&& linked.m_6084_())
			target = linked;
		if (!valid(ragnir, player, target))
			target = player.m_21188_();
		if (!valid(ragnir, player, target))
			target = null;
		// Aggressive mode only: keep a valid current target, else every 10 ticks pick the nearest
		// valid Enemy, or Mob targeting the owner or Ragnir, within 48 blocks.
		if (target == null && ragnir.getPersistentData().m_128471_(AGGRESSIVE)) {
			if (valid(ragnir, player, ragnir.m_5448_()))
				target = ragnir.m_5448_();
			else if (ragnir.f_19797_ % 10 == 0)
				target = ragnir.m_9236_()
						.m_6443_(
								LivingEntity.class,
								ragnir.m_20191_().m_82400_(48),
								candidate -> valid(ragnir, player, candidate)
										&& (candidate instanceof Enemy
												|| candidate instanceof Mob mob
														&& (mob.m_5448_() == player
																|| mob.m_5448_() == ragnir)))
						.stream()
						.min(Comparator.comparingDouble(ragnir::m_20280_))
						.orElse(null);
		}
		ragnir.m_6710_(target);
		// When idle and farther than 18 blocks (squared distance 324), every 10 ticks Ragnir paths
		// back toward the owner.
		if (target == null && ragnir.f_19797_ % 10 == 0
				&& ragnir.m_20280_(player) > 18 * 18) {
			ragnir.m_21573_().m_5624_(player, 1.1);
		}
		return true;
	}

	public static boolean allied(Entity a, Entity b) {
		return owns(a, b) || owns(b, a);
	}

	/**
	 * True when the pet's OWNER is the other entity's UUID, or both carry the same OWNER, so two
	 * pets of one player count as allied.
	 */
	private static boolean owns(Entity pet, Entity owner) {
		if (pet == null || owner == null
				|| !pet.getPersistentData().m_128403_(OWNER)) {
			return false;
		}
		UUID id = pet.getPersistentData().m_128342_(OWNER);
		if (id.equals(owner.m_20148_())) {
			return true;
		}
		if (owner.getPersistentData().m_128403_(OWNER)) {
			return id.equals(owner.getPersistentData().m_128342_(OWNER));
		}
		return false;
	}

	/**
	 * Only the owner acting on their current Ragnir gets through. A sneaking main-hand click flips
	 * the mode; a plain click recalls. Either way the event is cancelled with SUCCESS.
	 */
	private static void interact(PlayerInteractEvent event, Entity target) {
		if (!(event.getEntity() instanceof ServerPlayer player)
				|| !(target instanceof NativeRagnirEntity ragnir)
				|| owner(ragnir) != player || !summoned(player)
				|| !player.getPersistentData().m_128403_(MOB)
				|| !player.getPersistentData().m_128342_(MOB).equals(ragnir.m_20148_()))
			return;
		if (player.m_6144_()) {
			// One click arrives as several events, so only the main-hand plain interact toggles.
			if (event.getHand() == InteractionHand.MAIN_HAND
					&& event instanceof PlayerInteractEvent.EntityInteract) {
				boolean aggressive = !ragnir.getPersistentData().m_128471_(AGGRESSIVE);
				ragnir.getPersistentData().m_128379_(AGGRESSIVE, aggressive);
				player.getPersistentData().m_128379_(AGGRESSIVE, aggressive);
				// Switching to defensive drops the current target straight away instead of waiting
				// for tick.
				if (!aggressive)
					ragnir.m_6710_(null);
				player.m_5661_(
						Component.m_237113_("Ragnir mode: " + (aggressive ? "Aggressive" : "Defensive")), true);
			}
		} else {
			recall(player, false);
			player.m_5661_(Component.m_237113_("Ragnir returned to your inventory as a hammer."), true);
		}
		event.setCanceled(true);
		event.setCancellationResult(InteractionResult.SUCCESS);
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void interact(PlayerInteractEvent.EntityInteract event) {
		interact(event, event.getTarget());
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void interactAt(PlayerInteractEvent.EntityInteractSpecific event) {
		interact(event, event.getTarget());
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void use(PlayerInteractEvent.RightClickItem event) {
		// Hammer right-clicks go to toggle; the item use is cancelled only when toggle handled it.
		if (!(event.getEntity() instanceof ServerPlayer player))
			return;
		if (event.getItemStack().m_150930_((Item) DemonicLegends.HAMMER.get())
				&& toggle(player, event.getItemStack())) {
			event.setCanceled(true);
			event.setCancellationResult(InteractionResult.SUCCESS);
		}
	}

	@SubscribeEvent
	public static void attack(AttackEntityEvent event) {
		if (event.getEntity() instanceof ServerPlayer player
				&& player.getPersistentData().m_128441_(ITEM)) {
			if (event.getTarget() instanceof LivingEntity)
				player.getPersistentData().m_128362_("RagnirTarget22", event.getTarget().m_20148_());
			if (linked(player.m_21205_()))
				event.setCanceled(true);
		}
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void controllerAttack(LivingAttackEvent event) {
		if (event.getSource().m_7639_() instanceof ServerPlayer player
				&& linked(player.m_21205_())) {
			event.setCanceled(true);
			if (player.getPersistentData().m_128441_(ITEM))
				player.getPersistentData().m_128362_("RagnirTarget22", event.getEntity().m_20148_());
		}
	}

	@SubscribeEvent
	public static void drops(LivingDropsEvent event) {
		if (event.getEntity().getPersistentData().m_128403_(OWNER))
			event.getDrops().clear();
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void death(LivingDeathEvent event) {
		if (event.getEntity() instanceof NativeRagnirEntity ragnir) {
			ServerPlayer player = owner(ragnir);
			if (player != null)
				recall(player, true);
		} else if (event.getEntity() instanceof ServerPlayer player)
			recall(player, false);
	}

	@SubscribeEvent
	public static void toss(ItemTossEvent event) {
		if (linked(event.getEntity().m_32055_())
				&& event.getPlayer() instanceof ServerPlayer player) {
			event.setCanceled(true);
			recall(player, false);
		}
	}

	@SubscribeEvent
	public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
		if (event.getEntity() instanceof ServerPlayer player)
			recall(player, false);
	}

	@SubscribeEvent
	public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
		if (event.getEntity() instanceof ServerPlayer player)
			recall(player, false);
	}

	@SubscribeEvent
	public static void login(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player)
			recall(player, false);
	}
}
