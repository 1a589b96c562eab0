/*
 * Enforces a single holder per Devil Fruit through Forge event handlers. The handlers share one
 * FruitLedger per level, keyed by FruitCatalog.canonical, and act only where
 * VoidFruitClaims.enabled holds. Eating is refused when a fruit is already saved or the ledger
 * will not adopt the stack, and a finished meal is recorded as consumed. Login, respawn, inventory
 * and container handlers reconcile held stacks and ledger owners with the saved PlayerDevilFruit.
 * Dropped fruit entities are adopted without an owner, while despawns and mob deaths give claims
 * back.
 */
package com.obtevan.demoniclegends.fruits;

import com.obtevan.demoniclegends.release.FruitRuntime1952;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.item.ItemExpireEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class FruitOwnership {
	/**
	 * Returns true without touching the ledger when claims are off; otherwise returns whether the
	 * ledger adopts this stack for the player's id.
	 */
	public static boolean check(ServerPlayer player, ItemStack stack) {
		if (!VoidFruitClaims.enabled(player.m_284548_()))
			return true;
		return FruitLedger.get(player.m_284548_()).adopt(player.m_284548_(), stack, player.m_20148_());
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void eating(LivingEntityUseItemEvent.Start event) {
		if (!(event.getEntity()instanceof ServerPlayer player) || !FruitCatalog.fruit(event.getItem()))
			return;
		var vars = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
		// && binds tighter than ||, so the start is cancelled when a non-empty fruit is already
		// saved or check fails. Because of short-circuiting, check, and so adopt, runs only when
		// no fruit is saved or the variables are missing.
		if (vars != null && !FruitRuntime1952.emptyFruit(vars.PlayerDevilFruit) || !check(player, event.getItem())) {
			event.setCanceled(true);
			FruitRuntime1952.notice(player, Component.m_237113_("This Devil Fruit is already owned, or you already have a fruit."), true);
		}
	}

	/**
	 * LOWEST priority runs this after higher-priority Finish handlers. Consume is recorded only
	 * when the saved PlayerDevilFruit now has the eaten item's canonical name, so a meal that did
	 * not set the fruit leaves the ledger as it was.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void finish(LivingEntityUseItemEvent.Finish event) {
		if (!(event.getEntity()instanceof ServerPlayer player) || !FruitCatalog.fruit(event.getItem()) || !VoidFruitClaims.enabled(player.m_284548_()))
			return;
		var vars = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
		if (vars != null && FruitCatalog.canonical(vars.PlayerDevilFruit).equals(FruitCatalog.canonical(event.getItem())))
			FruitLedger.get(player.m_284548_()).consume(player.m_284548_(), event.getItem(), player.m_20148_());
	}

	/**
	 * Keeps the first stack of each canonical fruit that the ledger adopts and applies m_41764_(1)
	 * to it; later copies and refused stacks become f_41583_. For example, the same fruit in slots
	 * 3 and 7 keeps slot 3 and clears slot 7.
	 */
	public static void inventory(ServerPlayer player) {
		if (!VoidFruitClaims.enabled(player.m_284548_()))
			return;
		var level = player.m_284548_();
		FruitLedger ledger = FruitLedger.get(level);
		Set<String> local = new HashSet<>();
		for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
			ItemStack stack = player.m_150109_().m_8020_(i);
			if (FruitCatalog.fruit(stack)) {
				// A repeat of a name already seen in this sweep is cleared without calling adopt.
				if (!local.add(FruitCatalog.canonical(stack)) || !ledger.adopt(level, stack, player.m_20148_()))
					player.m_150109_().m_6836_(i, ItemStack.f_41583_);
				else
					stack.m_41764_(1);
			}
		}
		player.f_36096_.m_38946_();
	}

	@SubscribeEvent
	public static void login(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity()instanceof ServerPlayer player) {
			if (VoidFruitClaims.enabled(player.m_284548_())) {
				ItemStack saved = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).map(v -> v.PlayerDevilFruit).orElse(ItemStack.f_41583_);
				if (FruitCatalog.fruit(saved)) {
					FruitLedger ledger = FruitLedger.get(player.m_284548_());
					String canonical = FruitCatalog.canonical(saved);
					FruitLedger.Entry entry = ledger.entries.get(canonical);
					// With no entry yet, adopt then consume registers the saved fruit as held and
					// eaten by this player. An entry held by another id is left unchanged, and the
					// player only gets a notice.
					if (entry == null) {
						ledger.adopt(player.m_284548_(), saved, player.m_20148_());
						ledger.consume(player.m_284548_(), saved, player.m_20148_());
					} else if (entry.owner != null && !entry.owner.equals(player.m_20148_())) {
						FruitRuntime1952.notice(player, Component.m_237113_("This world's fruit ownership conflicts with your saved fruit. Contact the server owner."), false);
					}
				}
			}
			// Runs even when claims are off, because inventory makes its own enabled check.
			inventory(player);
		}
	}

	@SubscribeEvent
	public static void container(PlayerContainerEvent.Open event) {
		if (!(event.getEntity()instanceof ServerPlayer player) || !VoidFruitClaims.enabled(player.m_284548_()))
			return;
		// The inventory is swept first. The container loop keeps its own set, so a fruit also held
		// in the inventory is kept or cleared by adopt's result alone.
		inventory(player);
		Set<String> local = new HashSet<>();
		FruitLedger ledger = FruitLedger.get(player.m_284548_());
		for (Slot slot : event.getContainer().f_38839_) {
			ItemStack stack = slot.m_7993_();
			if (!FruitCatalog.fruit(stack))
				continue;
			if (!local.add(FruitCatalog.canonical(stack)) || !ledger.adopt(player.m_284548_(), stack, player.m_20148_())) {
				slot.m_5852_(ItemStack.f_41583_);
			} else {
				stack.m_41764_(1);
			}
		}
		event.getContainer().m_38946_();
	}

	/**
	 * Each entry this player owns, other than the saved fruit, passes to the id that
	 * VoidFruitClaims.owner reports when that id differs from the player; otherwise the entry is
	 * released.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
		if (!(event.getEntity()instanceof ServerPlayer player) || !VoidFruitClaims.enabled(player.m_284548_()))
			return;
		FruitLedger ledger = FruitLedger.get(player.m_284548_());
		ItemStack saved = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).map(v -> v.PlayerDevilFruit).orElse(ItemStack.f_41583_);
		String savedCanonical = FruitCatalog.fruit(saved) ? FruitCatalog.canonical(saved) : "";
		// Loops over a copy of the keys, so release and owner changes cannot disturb the
		// iteration.
		for (var key : new ArrayList<>(ledger.entries.keySet())) {
			FruitLedger.Entry entry = ledger.entries.get(key);
			// Objects.equals copes with a null owner; such entries are skipped.
			if (!Objects.equals(entry.owner, player.m_20148_()) || key.equals(savedCanonical))
				continue;
			UUID completed = VoidFruitClaims.owner(player.m_284548_(), key);
			if (completed != null && !completed.equals(player.m_20148_())) {
				entry.owner = completed;
				ledger.m_77762_();
			} else {
				ledger.release(player.m_284548_(), key, player.m_20148_());
			}
		}
	}

	@SubscribeEvent
	public static void tooltip(ItemTooltipEvent event) {
		ItemStack stack = event.getItemStack();
		if (!FruitCatalog.fruit(stack))
			return;
		event.getToolTip().add(Component.m_237113_(switch (FruitCatalog.category(stack)) {
			case TRANSFORMATION -> "Rare transformation fruit \u2022 10% category";
			case LOGIA -> "Rare Logia \u2022 10% category";
			case PARAMECIA -> "Paramecia \u2022 80% category";
		}));
	}

	/** Tracks a dropped fruit entity in the ledger and cancels duplicate copies. */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void item(EntityJoinLevelEvent event) {
		if (!(event.getLevel()instanceof ServerLevel level) || !(event.getEntity()instanceof ItemEntity item) || !FruitCatalog.fruit(item.m_32055_()) || !VoidFruitClaims.enabled(level))
			return;
		FruitLedger ledger = FruitLedger.get(level);
		ItemStack stack = item.m_32055_();
		// The stack is adopted with a null owner, and a stack the ledger refuses is kept out of
		// the world by cancelling the join.
		if (!ledger.adopt(level, stack, null)) {
			event.setCanceled(true);
			return;
		}
		FruitLedger.Entry entry = ledger.entries.get(FruitCatalog.canonical(stack));
		// A different entity for the same fruit is refused while m_8791_ still finds the recorded
		// one. When that lookup returns null, the newcomer becomes the tracked entity.
		if (entry.entity != null && !entry.entity.equals(item.m_20148_()) && level.m_8791_(entry.entity) != null) {
			event.setCanceled(true);
			return;
		}
		entry.entity = item.m_20148_();
		ledger.m_77762_();
		stack.m_41764_(1);
	}

	/** Releases the ledger token of a despawning fruit item. */
	@SubscribeEvent
	public static void despawn(ItemExpireEvent event) {
		// Unlike the other handlers, this one releases the token without checking
		// VoidFruitClaims.enabled.
		if (!(event.getEntity().m_9236_()instanceof ServerLevel level) || !FruitCatalog.fruit(event.getEntity().m_32055_()))
			return;
		FruitLedger.get(level).releaseToken(event.getEntity().m_32055_());
	}

	/** Releases a mob's fruit claim when it dies. */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void npcDeath(LivingDeathEvent event) {
		if (!(event.getEntity()instanceof Mob mob) || !(mob.m_9236_()instanceof ServerLevel level))
			return;
		ItemStack stack = CrewFruitCombat.fruit(mob);
		if (FruitCatalog.fruit(stack) && VoidFruitClaims.enabled(level))
			FruitLedger.get(level).release(level, FruitCatalog.canonical(stack), mob.m_20148_());
	}

	private FruitOwnership() {
	}
}
