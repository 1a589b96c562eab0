/*
 * Keeps a running damage ledger in the persistent NBT of each non-player victim, holding a "total"
 * and a sum per crediting player UUID. enter reads that ledger, asks Rules19521.winner for a
 * winner, and pushes a context on a per-thread stack. allowed, distance and priority143 then
 * consult the top of that stack. Each enter is meant to be matched by a leave for the same victim.
 * endTick clears the whole stack at the end of every server tick, so a missed leave lasts at most
 * one tick.
 */
package com.obtevan.demoniclegends.update19521;

import com.obtevan.demoniclegends.cerberus.PetCerberus;
import com.obtevan.demoniclegends.update1958.RuntimeBalance1958;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import net.mcreator.minepiece.procedures.GetDistanceIteratorProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.extensions.IForgeEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class Bounty19521 {
	public static final String LEDGER = "NewEraDamage19521";
	/**
	 * Each thread has its own stack, so nested enter calls for different victims stack up and only
	 * the most recent one is consulted.
	 */
	private static final ThreadLocal<Deque<Context>> CONTEXT = ThreadLocal.withInitial(ArrayDeque::new);

	/**
	 * winner is a player UUID string, or "" when there is no winner or the victim is a player; ""
	 * matches no UUID.
	 */
	private record Context(Entity victim, String winner) {}

	private Bounty19521() {}

	public static CompoundTag data(Entity entity) {
		return ((IForgeEntity) entity).getPersistentData();
	}

	/**
	 * Lowest priority means the amount is read after other handlers have changed it, and canceled
	 * events are skipped.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void damage(LivingDamageEvent event) {
		LivingEntity victim = event.getEntity();
		if (event.isCanceled() || victim.m_9236_().f_46443_ || victim instanceof Player)
			return;
		// Only a positive value from Rules19521.damage is written; zero or less leaves the ledger
		// untouched.
		double recorded = Rules19521.damage(event.getAmount(), victim.m_21223_());
		if (recorded <= 0)
			return;

		CompoundTag root = data(victim);
		// getCompound yields an empty tag when the key is missing, which is why the ledger is put
		// back on the root below.
		CompoundTag ledger = root.m_128469_(LEDGER);
		// A missing key reads as 0, so the first hit starts the total from zero.
		ledger.m_128347_("total", ledger.m_128459_("total") + recorded);
		Entity source = event.getSource().m_7639_();
		if (source == null)
			source = event.getSource().m_7640_();
		ServerPlayer attacker = credit(source);
		// Self-inflicted damage still raises the total but is never credited to a UUID.
		if (attacker != null && attacker != victim) {
			String uuid = attacker.m_20148_().toString();
			ledger.m_128347_(uuid, ledger.m_128459_(uuid) + recorded);
		}
		root.m_128365_(LEDGER, ledger);
	}

	/**
	 * Credit order is the resolved owner if it is a server player, then that owner's PetCerberus
	 * owner, then the entity itself if it is a server player; otherwise the result is null.
	 */
	private static ServerPlayer credit(Entity entity) {
		if (entity == null)
			return null;
		LivingEntity owner = RuntimeBalance1958.owner(entity);
		if (owner instanceof ServerPlayer player)
			return player;
		if (owner != null && PetCerberus.owner(owner) instanceof ServerPlayer petOwner)
			return petOwner;
		return entity instanceof ServerPlayer player ? player : null;
	}

	public static void enter(Entity victim, Event event) {
		// Player victims push an empty winner, so that leave still finds a matching frame to pop.
		String winner = "";
		if (!(victim instanceof Player)) {
			CompoundTag root = data(victim).m_128469_(LEDGER);
			Map<String, Double> totals = new HashMap<>();
			for (String key : root.m_128431_()) {
				// The "total" key is excluded so that only per-player sums are compared.
				if (!key.equals("total"))
					totals.put(key, root.m_128459_(key));
			}
			boolean drown = event instanceof LivingDeathEvent death
					&& death.getSource().m_19385_().equals("drown");
			winner = Rules19521.winner(totals, root.m_128459_("total"), drown);
		}
		CONTEXT.get().push(new Context(victim, winner));
	}

	public static void leave(Entity victim) {
		Deque<Context> stack = CONTEXT.get();
		// The top frame is popped only if it belongs to this same victim object; a mismatched call
		// leaves the stack as it is.
		if (!stack.isEmpty() && stack.peek().victim == victim)
			stack.pop();
		if (stack.isEmpty())
			CONTEXT.remove();
	}

	@SubscribeEvent
	public static void endTick(TickEvent.ServerTickEvent event) {
		if (event.phase == TickEvent.Phase.END)
			CONTEXT.remove();
	}

	public static boolean allowed(Entity target) {
		Context context = CONTEXT.get().peek();
		// Everything is allowed when there is no context or the victim is a player; otherwise only
		// the server player whose UUID equals the winner is allowed.
		return context == null || context.victim instanceof Player
				|| target instanceof ServerPlayer && context.winner.equals(target.m_20148_().toString());
	}

	public static double distance(Entity subject, Entity object) {
		Context context = CONTEXT.get().peek();
		// The winner is reported at distance 0 from the current victim, so it ranks nearest; every
		// other pair uses the real distance procedure.
		if (context != null && context.victim == subject && object instanceof ServerPlayer
				&& context.winner.equals(object.m_20148_().toString()))
			return 0.0;
		return GetDistanceIteratorProcedure.execute(subject, object);
	}

	public static boolean priority143(Entity subject, Entity object) {
		// Returns true only for the winning server player paired with the current victim.
		if (!(object instanceof ServerPlayer))
			return false;
		Context context = CONTEXT.get().peek();
		return context != null && context.victim == subject
				&& context.winner.equals(object.m_20148_().toString());
	}
}
