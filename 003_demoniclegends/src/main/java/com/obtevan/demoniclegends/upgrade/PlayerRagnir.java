/*
 * Links a player to one summoned Ragnir. Summoning stores a copy of the hammer under ITEM and the
 * mob's UUID under MOB in the player's data, and tags the mob with OWNER. recall reverses this: it
 * clears those keys, discards the mob and hands the hammer back. tick removes any Ragnir that its
 * owner's MOB no longer names, and it chooses targets by mode. The event handlers send
 * interaction, combat, death, tossing, login, logout and dimension changes into toggle, mode
 * cycling and recall.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.DemonicLegends;
import com.obtevan.demoniclegends.LegendDamage;
import com.obtevan.demoniclegends.NativeRagnirEntity;

import java.util.Comparator;
import java.util.UUID;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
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
	private static final String LINK = "PlayerRagnirLink22";
	private static final String ITEM = "PlayerRagnirWeapon22";
	private static final String MOB = "PlayerRagnirMob22";
	private static final String READY = "PlayerRagnirReady22";
	private static final String OWNER = "PlayerRagnirOwner22";
	public static final String AGGRESSIVE = "RagnirAggressive155";
	public static final String MODE = "RagnirMode183";

	/**
	 * Modes are 0 Defensive, 1 Aggressive and 2 Passive. Without a MODE key, the AGGRESSIVE flag
	 * alone gives 1 or 0. floorMod keeps stored values in range: -1 gives 2.
	 */
	public static int mode(Entity entity) {
		var data = entity.getPersistentData();
		if (data.m_128441_(MODE))
			return Math.floorMod(data.m_128451_(MODE), 3);
		return data.m_128471_(AGGRESSIVE) ? 1 : 0;
	}

	/**
	 * Writes AGGRESSIVE too, so code reading only that flag agrees with MODE.
	 */
	public static void mode(Entity entity, int mode) {
		var clamped = Math.floorMod(mode, 3);
		entity.getPersistentData().m_128405_(MODE, clamped);
		entity.getPersistentData().m_128379_(AGGRESSIVE, clamped == 1);
	}

	public static String modeName(int mode) {
		return new String[] {"Defensive", "Aggressive", "Passive"}[Math.floorMod(mode, 3)];
	}

	public static boolean summoned(Entity entity) {
		return entity.getPersistentData().m_128441_(ITEM);
	}

	/**
	 * A hammer counts as granted without being inserted while a summon is active, because its copy
	 * is already held under ITEM.
	 */
	public static boolean grant(Inventory inventory, ItemStack stack) {
		if (stack.m_150930_(DemonicLegends.HAMMER.get()) && summoned(inventory.f_35978_))
			return true;
		return inventory.m_36054_(stack);
	}

	public static boolean linked(ItemStack stack) {
		return stack.m_41783_() != null && stack.m_41783_().m_128403_(LINK);
	}

	/**
	 * Checks run in order: an active summon recalls, a linked stack is emptied, then gating and
	 * cooldown apply before any spawn.
	 */
	public static boolean toggle(ServerPlayer p, ItemStack stack) {
		var d = p.getPersistentData();
		if (d.m_128441_(ITEM)) {
			recall(p, false);
			return true;
		}
		if (linked(stack)) {
			stack.m_41764_(0);
			p.f_36096_.m_38946_();
			return true;
		}
		if (!stack.m_150930_(DemonicLegends.HAMMER.get()) || stack.m_41619_() || SeaWeakness.blocked(p)
				|| IcePrison.frozen(p))
			return false;
		long now = p.m_9236_().m_46467_();
		// The cooldown is the later of the player's and the stack's READY, so it follows the
		// player and the hammer alike.
		long ready = Math.max(d.m_128454_(READY), stack.m_41784_().m_128454_(READY));
		if (now < ready) {
			// Ticks round up to seconds at 20 per second. With 41 ticks left, (41 + 19) / 20 = 3,
			// shown as 0:03.
			long s = (ready - now + 19) / 20;
			p.m_5661_(Component.m_237113_("Ragnir recovers in " + s / 60 + ":" + String.format("%02d", s % 60)), true);
			return true;
		}
		var ragnir = (NativeRagnirEntity) ((EntityType<?>) DemonicLegends.RAGNIR.get()).m_20615_(p.m_9236_());
		if (ragnir == null)
			return false;
		var carried = stack.m_41777_();
		carried.m_41764_(1);
		var weapon = carried.m_41739_(new CompoundTag());
		// Offset of length 12 from the facing vector, with its Y component multiplied by 0 before
		// normalising.
		ragnir.m_146884_(p.m_20182_().m_82549_(p.m_20154_().m_82542_(1, 0, 1).m_82541_().m_82490_(12)));
		ragnir.getPersistentData().m_128362_(OWNER, p.m_20148_());
		ragnir.getPersistentData().m_128359_("OWNER_UUID", p.m_20148_().toString());
		mode(ragnir, mode(p));
		if (!p.m_9236_().m_7967_(ragnir))
			return false;
		// ITEM and MOB are recorded and the stack shrunk only after the spawn succeeds, so a
		// failed spawn leaves nothing changed.
		d.m_128365_(ITEM, weapon);
		d.m_128362_(MOB, ragnir.m_20148_());
		stack.m_41774_(1);
		p.m_5661_(
				Component.m_237113_(
						"Ragnir summoned. Right-click the air with an empty main hand to recall him; sneak-right-click him cycles Defensive, Aggressive and Passive."),
				true);
		p.f_36096_.m_38946_();
		return true;
	}

	/**
	 * Looks up the MOB UUID in every server level and returns null when the key is missing or no
	 * Ragnir matches.
	 */
	private static NativeRagnirEntity mob(ServerPlayer p) {
		var d = p.getPersistentData();
		if (!d.m_128403_(MOB))
			return null;
		UUID id = d.m_128342_(MOB);
		for (ServerLevel level : p.f_8924_.m_129785_())
			if (level.m_8791_(id) instanceof NativeRagnirEntity ragnir)
				return ragnir;
		return null;
	}

	public static void recall(ServerPlayer p, boolean death) {
		var d = p.getPersistentData();
		if (!d.m_128441_(ITEM))
			return;
		var weapon = ItemStack.m_41712_(d.m_128469_(ITEM));
		var ragnir = mob(p);
		// The keys are cleared before the mob is discarded, so tick and summoned see the link gone
		// right away.
		d.m_128473_(ITEM);
		d.m_128473_(MOB);
		if (ragnir != null && !ragnir.m_213877_())
			ragnir.m_146870_();
		int hand = -1;
		// Clears every slot whose LINK names this player and remembers the first one as the slot
		// for the returned hammer.
		for (int i = 0; i < p.m_150109_().m_6643_(); i++) {
			var stack = p.m_150109_().m_8020_(i);
			if (linked(stack) && stack.m_41783_().m_128342_(LINK).equals(p.m_20148_())) {
				p.m_150109_().m_6836_(i, ItemStack.f_41583_);
				if (hand < 0)
					hand = i;
			}
		}
		if (death) {
			// 3600 ticks is the 3:00 shown, set on both player and weapon to match the max taken
			// in toggle.
			long ready = p.m_9236_().m_46467_() + 3600L;
			d.m_128356_(READY, ready);
			weapon.m_41784_().m_128356_(READY, ready);
			p.m_5661_(Component.m_237113_("Ragnir fell. The hammer is back; summon cooldown: 3:00."), true);
		}
		// LINK is removed so the returned hammer is not treated as linked. It goes back to the
		// remembered slot, otherwise into the inventory, otherwise onto the ground.
		weapon.m_41784_().m_128473_(LINK);
		if (hand >= 0)
			p.m_150109_().m_6836_(hand, weapon);
		else if (!p.m_150109_().m_36054_(weapon))
			p.m_36176_(weapon, false);
		p.f_36096_.m_38946_();
	}

	public static boolean recallEmpty(ServerPlayer p) {
		if (!p.m_6084_() || p.m_5833_() || !p.m_21205_().m_41619_() || !summoned(p))
			return false;
		long now = p.m_9236_().m_46467_();
		var data = p.getPersistentData();
		// RagnirRecallReady158 limits this to one recall per 10 ticks.
		if (now < data.m_128454_("RagnirRecallReady158"))
			return false;
		data.m_128356_("RagnirRecallReady158", now + 10L);
		recall(p, false);
		p.m_5661_(Component.m_237113_("Ragnir returned to your inventory as a hammer."), true);
		return true;
	}

	/**
	 * Returns null off the server or without OWNER; otherwise searches every level for the owner's
	 * UUID.
	 */
	public static ServerPlayer owner(NativeRagnirEntity ragnir) {
		if (!(ragnir.m_9236_() instanceof ServerLevel level) || !ragnir.getPersistentData().m_128403_(OWNER))
			return null;
		UUID id = ragnir.getPersistentData().m_128342_(OWNER);
		for (ServerLevel world : level.m_7654_().m_129785_())
			if (world.m_8791_(id) instanceof ServerPlayer owner)
				return owner;
		return null;
	}

	/**
	 * A target must be alive, in Ragnir's level, and neither the owner, Ragnir nor an ally of
	 * either by team, shared ownership or LegendDamage.ally.
	 */
	private static boolean valid(NativeRagnirEntity ragnir, ServerPlayer p, LivingEntity e) {
		return e != null && e != p && e != ragnir && e.m_6084_() && e.m_9236_() == ragnir.m_9236_()
				&& !p.m_7307_(e) && !e.m_7307_(p) && !allied(ragnir, e) && !LegendDamage.ally(p, e);
	}

	/**
	 * Returns false only when there is no OWNER. Otherwise it handles the mob and returns true,
	 * discarding it when the owner is gone or dead, or when the owner's MOB names another entity.
	 */
	public static boolean tick(NativeRagnirEntity ragnir) {
		if (!ragnir.getPersistentData().m_128403_(OWNER))
			return false;
		var p = owner(ragnir);
		if (p == null || !p.m_6084_()) {
			ragnir.m_146870_();
			return true;
		}
		var ownerData = p.getPersistentData();
		if (!ownerData.m_128403_(MOB) || !ownerData.m_128342_(MOB).equals(ragnir.m_20148_())) {
			ragnir.m_146870_();
			return true;
		}
		if (!ragnir.getPersistentData().m_128461_("OWNER_UUID").equals(p.m_20148_().toString()))
			ragnir.getPersistentData().m_128359_("OWNER_UUID", p.m_20148_().toString());
		LivingEntity v = null;
		var ownerLinkData = p.getPersistentData();
		int mode = mode(ragnir);
		// Target order: the owner's marked target, then whoever last hurt the owner, then (aggressive only) nearby threats.
		if (mode != 2 && ownerLinkData.m_128403_("RagnirTarget22") && p.m_9236_() instanceof ServerLevel level
				&& level.m_8791_(ownerLinkData.m_128342_("RagnirTarget22")) instanceof LivingEntity linked
				&& linked.m_6084_())
			v = linked;
		// Passive mode skips both owner-based sources, so v stays null unless the marked target
		// was set first. In passive mode that never happens.
		if (mode != 2 && !valid(ragnir, p, v))
			v = p.m_21188_();
		if (!valid(ragnir, p, v))
			v = null;
		if (v == null && mode == 1) {
			if (valid(ragnir, p, ragnir.m_5448_()))
				v = ragnir.m_5448_();
			else if (ragnir.f_19797_ % 10 == 0)
				v = ragnir.m_9236_()
						.m_6443_(LivingEntity.class, ragnir.m_20191_().m_82400_(48),
								e -> valid(ragnir, p, e)
										&& (e instanceof Enemy || e instanceof Mob harmed
												&& (harmed.m_5448_() == p || harmed.m_5448_() == ragnir)))
						.stream().min(Comparator.comparingDouble(ragnir::m_20280_)).orElse(null);
		}
		ragnir.m_6710_(v);
		// With no target, every 10 ticks Ragnir paths to the owner when m_20280_ to them exceeds
		// 324.
		if (v == null && ragnir.f_19797_ % 10 == 0 && ragnir.m_20280_(p) > 324)
			ragnir.m_21573_().m_5624_(p, 1.1);
		return true;
	}

	public static boolean allied(Entity a, Entity b) {
		return owns(a, b) || owns(b, a);
	}

	/**
	 * True when other is the owner named in mob's OWNER, or when other carries the same OWNER.
	 */
	private static boolean owns(Entity mob, Entity other) {
		if (mob == null || other == null || !mob.getPersistentData().m_128403_(OWNER))
			return false;
		UUID owner = mob.getPersistentData().m_128342_(OWNER);
		return owner.equals(other.m_20148_())
				|| other.getPersistentData().m_128403_(OWNER)
						&& owner.equals(other.getPersistentData().m_128342_(OWNER));
	}

	private static void interact(PlayerInteractEvent event, Entity target) {
		if (!(event.getEntity() instanceof ServerPlayer p)
				|| !(target instanceof NativeRagnirEntity ragnir) || owner(ragnir) != p || !summoned(p)
				|| !p.getPersistentData().m_128403_(MOB)
				|| !p.getPersistentData().m_128342_(MOB).equals(ragnir.m_20148_()))
			return;
		if (p.m_6144_()) {
			long now = p.m_9236_().m_46467_();
			// Both EntityInteract and EntityInteractSpecific reach here. Storing the tick in
			// RagnirModeClick183 makes one sneak-click cycle the mode once.
			if (p.getPersistentData().m_128454_("RagnirModeClick183") != now) {
				p.getPersistentData().m_128356_("RagnirModeClick183", now);
				int next = (mode(ragnir) + 1) % 3;
				mode(ragnir, next);
				mode(p, next);
				if (next != 1)
					ragnir.m_6710_(null);
				// Entering Passive also resets "skill", removes the SKILL effect and drops the
				// player's marked target.
				if (next == 2) {
					ragnir.getPersistentData().m_128347_("skill", 0D);
					ragnir.m_21195_(MinepieceModMobEffects.SKILL.get());
					p.getPersistentData().m_128473_("RagnirTarget22");
				}
				p.m_5661_(Component.m_237113_("Ragnir mode: " + modeName(next)), true);
			}
		} else {
			recall(p, false);
			p.m_5661_(Component.m_237113_("Ragnir returned to your inventory as a hammer."), true);
		}
		// The event is cancelled in both branches, so no other handling of the click on one's own
		// Ragnir follows.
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
		if (!(event.getEntity() instanceof ServerPlayer p))
			return;
		// Sneak + right-click stays the hammer's own ground slam (LegendWeaponItem).
		if (event.getItemStack().m_150930_(DemonicLegends.HAMMER.get()) && !p.m_6144_() && toggle(p, event.getItemStack())) {
			event.setCanceled(true);
			event.setCancellationResult(InteractionResult.SUCCESS);
		}
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void passive(LivingChangeTargetEvent event) {
		if (event.getEntity() instanceof NativeRagnirEntity ragnir && owner(ragnir) != null && mode(ragnir) == 2
				&& event.getNewTarget() != null)
			event.setCanceled(true);
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void passiveDamage(LivingAttackEvent event) {
		var attacker = event.getSource().m_7639_();
		// Shots count against Ragnir through the projectile's owner, so a passive Ragnir's
		// projectiles are cancelled too.
		if (!(attacker instanceof NativeRagnirEntity) && event.getSource().m_7640_() instanceof Projectile projectile)
			attacker = projectile.m_19749_();
		if (attacker instanceof NativeRagnirEntity ragnir && owner(ragnir) != null && mode(ragnir) == 2)
			event.setCanceled(true);
	}

	@SubscribeEvent
	public static void attack(AttackEntityEvent event) {
		// While a summon is active, whatever the player hits becomes RagnirTarget22, which tick
		// prefers. Holding a linked item cancels the hit itself.
		if (!(event.getEntity() instanceof ServerPlayer p) || !p.getPersistentData().m_128441_(ITEM))
			return;
		if (event.getTarget() instanceof LivingEntity living)
			p.getPersistentData().m_128362_("RagnirTarget22", living.m_20148_());
		if (linked(p.m_21205_()))
			event.setCanceled(true);
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void controllerAttack(LivingAttackEvent event) {
		// Damage from a player holding a linked item is always cancelled. With a summon active,
		// the victim is also marked as the target.
		if (!(event.getSource().m_7639_() instanceof ServerPlayer p) || !linked(p.m_21205_()))
			return;
		event.setCanceled(true);
		if (p.getPersistentData().m_128441_(ITEM))
			p.getPersistentData().m_128362_("RagnirTarget22", event.getEntity().m_20148_());
	}

	@SubscribeEvent
	public static void drops(LivingDropsEvent event) {
		// Entities with OWNER drop nothing.
		if (event.getEntity().getPersistentData().m_128403_(OWNER))
			event.getDrops().clear();
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void death(LivingDeathEvent event) {
		// Ragnir's death recalls with the cooldown. The owner's death recalls without it.
		if (event.getEntity() instanceof NativeRagnirEntity ragnir) {
			var p = owner(ragnir);
			if (p != null)
				recall(p, true);
		} else if (event.getEntity() instanceof ServerPlayer p)
			recall(p, false);
	}

	@SubscribeEvent
	public static void toss(ItemTossEvent event) {
		// Dropping a linked item is cancelled and turned into a recall.
		if (linked(event.getEntity().m_32055_()) && event.getPlayer() instanceof ServerPlayer p) {
			event.setCanceled(true);
			recall(p, false);
		}
	}

	@SubscribeEvent
	public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
		if (event.getEntity() instanceof ServerPlayer p)
			recall(p, false);
	}

	@SubscribeEvent
	public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
		if (event.getEntity() instanceof ServerPlayer p)
			recall(p, false);
	}

	@SubscribeEvent
	public static void login(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer p)
			recall(p, false);
	}
}
