/*
 * Sets or raises player bounties from commands, always clamping to a cap taken from game rules and
 * storing the result divided by 1000. nativeCommand lets a caller hand off its own command only
 * when Rules82.extended is on; apply does the per-target work and refreshes ranks.
 */
package com.obtevan.demoniclegends.update19830;

import com.obtevan.demoniclegends.update19823.Haki82;
import com.obtevan.demoniclegends.update19823.Rules82;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.concurrent.ThreadLocalRandom;

import net.mcreator.minepiece.init.MinepieceModGameRules;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.UpdateBountyProcedure;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/** Bounty command handling with clamping to the bounty cap. */
public final class BountyCommands89 {
	public static double clamp(double raw, double cap) {
		// NaN and infinities become 0; negatives clamp to 0, so a bounty can never go below zero.
		return Double.isFinite(raw) ? Math.max(0.0, Math.min(cap, raw)) : 0.0;
	}

	public static double cap(LevelAccessor world) {
		// Extended worlds use a fixed 50,000,000,000; otherwise the limit rule is clamped to 0..50
		// and scaled, e.g. rule 20 gives 2,000,000,000 and rule 70 gives 5,000,000,000.
		return Rules82.extended(world)
				? 50_000_000_000.0
				: Math.max(0, Math.min(50, world.m_6106_().m_5470_().m_46215_(
						MinepieceModGameRules.MINEPIECE_PLAYER_BOUNTY_LIMIT))) * 100_000_000.0;
	}

	/** Returns true when the command has been handled here. */
	public static boolean nativeCommand(LevelAccessor world, CommandContext<CommandSourceStack> context,
			boolean add) {
		// False tells the caller to run its own handling; once extended, errors are reported to
		// the source and the command still counts as handled.
		if (!Rules82.extended(world))
			return false;
		try {
			apply(context, add, false);
		} catch (CommandSyntaxException e) {
			context.getSource().m_81352_(Component.m_237113_(e.getMessage()));
		}
		return true;
	}

	public static int apply(CommandContext<CommandSourceStack> context, boolean add, boolean random)
			throws CommandSyntaxException {
		// Sources failing the m_6761_(2) check change nothing and get no message.
		if (!context.getSource().m_6761_(2))
			return 0;
		int changed = 0;
		// Non-player targets and players without variables are skipped without counting toward the
		// total.
		for (Entity entity : EntityArgument.m_91461_(context, "target")) {
			if (!(entity instanceof ServerPlayer target))
				continue;
			MinepieceModVariables.PlayerVariables data = Haki82.variables(target);
			if (data == null)
				continue;
			double cap = cap(target.m_9236_());
			// Random mode draws a whole number from 0 to the cap inclusive; the cast truncates any
			// fraction of the cap.
			double amount = random
					? ThreadLocalRandom.current().nextLong((long) cap + 1L)
					: DoubleArgumentType.getDouble(context, "amount");
			if (!Double.isFinite(amount))
				continue;
			// Add mode starts from Haki82.bounty; e.g. current 1,000,000 plus 500,000 clamps to
			// 1,500,000 and stores 1500.
			data.PlayerBounty = clamp((add ? Haki82.bounty(target) : 0.0) + amount, cap) / 1000.0;
			data.syncPlayerVariables(target);
			UpdateBountyProcedure.execute(target.m_9236_(), target);
			Ranks89.refresh(target);
			changed++;
		}
		// The lambda needs an effectively final copy because changed is mutated in the loop.
		final int finalChanged = changed;
		context.getSource().m_288197_(
				() -> Component.m_237113_("Updated bounty for "
						+ finalChanged + " player(s)."),
				true);
		return changed;
	}

	private BountyCommands89() {
	}
}
