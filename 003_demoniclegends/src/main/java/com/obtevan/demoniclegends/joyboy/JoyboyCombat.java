/*
 * Runs the boss's fight logic once per pass on the server, keeping all of its counters in the
 * entity's persistent data: idle time, stage time, barrage cooldown, follow-up delay, attack
 * sequence, and the active move with its start value. tick leaves early while a giant slam,
 * expansion or barrage owns the entity. Otherwise it ends any finished move through finish, turns
 * toward and chases a live target, and then takes at most one action: a gear change, a Gear 5
 * special, or a close-range attack chosen by JoyboyCombatPolicy. start records and launches the
 * chosen move, and finish clears it.
 */
package com.obtevan.demoniclegends.joyboy;

import com.obtevan.demoniclegends.expansion.ExpansionCombat;
import com.obtevan.demoniclegends.gear5.Gear5BarrageSchedule;
import com.obtevan.demoniclegends.gear5.GiantSlam;
import com.obtevan.demoniclegends.gear5.StandaloneGears;
import com.obtevan.demoniclegends.performance.CosmeticParticles;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.AIActiveProcedure;
import net.mcreator.minepiece.procedures.AIDevilFruitUserProcedure;
import net.mcreator.minepiece.procedures.LogicStartProcedure;
import net.mcreator.minepiece.procedures.RotateEntityProcedure;
import net.mcreator.minepiece.procedures.StartTechniqueEntityProcedure;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

/** Server-side combat AI for Joyboy: picks gear changes and attacks,
 *  chases the target and cleans up finished moves. */
public final class JoyboyCombat {
	public static void tick(JoyboyEntity joyboy) {
		if (!joyboy.m_6084_() || !(joyboy.m_9236_() instanceof ServerLevel level))
			return;
		joyboy.syncForm();
		// GiantSlam.tick returning true means it handled this pass, and the same exit follows for
		// a running expansion or barrage. None of the counters below advance during them.
		if (GiantSlam.tick(joyboy))
			return;
		if (ExpansionCombat.running(joyboy))
			return;
		if (JoyboyBarrage.running(joyboy))
			return;
		/* Run the AI at most once per entity tick. */
		CompoundTag data = joyboy.getPersistentData();
		if ((int) data.m_128459_("joyboy_ai_tick") == joyboy.f_19797_)
			return;
		data.m_128347_("joyboy_ai_tick", joyboy.f_19797_);
		data.m_128356_("NewEraLuffyTick", level.m_46467_());

		AIActiveProcedure.execute(level, joyboy);
		AIDevilFruitUserProcedure.execute(joyboy);
		// gear() gives 0 without the gear effect, otherwise the amplifier plus one, so amplifier 4
		// is Gear 5.
		int gear = joyboy.gear();
		/* A gear change restarts the stage timer and the attack sequence. */
		if (data.m_128459_("joyboy_last_gear") != gear) {
			data.m_128347_("joyboy_stage_ticks", 0.0D);
			data.m_128347_("joyboy_attack_sequence", 0.0D);
			data.m_128347_("joyboy_last_gear", (double) gear);
		}

		LivingEntity target = joyboy.m_5448_();
		boolean hasTarget = target != null && target.m_6084_();
		// idle counts consecutive passes without a live target and drops to 0 as soon as one
		// exists.
		int idle = hasTarget ? 0 : (int) data.m_128459_("joyboy_idle_ticks") + 1;
		data.m_128347_("joyboy_idle_ticks", idle);
		// With a target the stage timer counts up. Without one it stays frozen until idle reaches
		// 100, and from then on it is held at 0. For example, idle 99 keeps the old value and idle
		// 100 clears it.
		int stageTicks = hasTarget ? (int) data.m_128459_("joyboy_stage_ticks") + 1
				: idle >= 100 ? 0 : (int) data.m_128459_("joyboy_stage_ticks");
		data.m_128347_("joyboy_stage_ticks", stageTicks);
		// The cooldown falls by one per pass and never goes below 0. Attack 31 sets it back to 200
		// further down.
		data.m_128347_("joyboy_barrage_cooldown",
				Math.max(0, (int) data.m_128459_("joyboy_barrage_cooldown") - 1));
		// The stored skill is taken modulo 50, so 75 is treated as 25.
		int skill = (int) data.m_128459_("skill") % 50;
		int active = (int) data.m_128459_("joyboy_active_skill");
		boolean mustHold = joyboy.m_21023_(MinepieceModMobEffects.STUN.get())
				|| joyboy.m_21023_(MinepieceModMobEffects.SEA_POWER.get()) || joyboy.m_21525_();

		/* End the current move once it is over, the target is gone or it ran too long. */
		if (active != 0 && (skill == 0 || !hasTarget
				|| joyboy.f_19797_ - (int) data.m_128459_("joyboy_move_started")
						> JoyboyCombatPolicy.moveLength(active) + 40)) {
			// followUp is read after this call, so a move ending here blocks new moves for a
			// while. finish stores 3, and that counts down 3, 2, 1 over this pass and the next
			// two, so the third pass after may start again. skill is zeroed locally so chasing
			// treats the boss as free right away.
			finish(joyboy);
			skill = 0;
		}
		int followUp = (int) data.m_128459_("joyboy_followup_ticks");
		if (followUp > 0)
			data.m_128347_("joyboy_followup_ticks", followUp - 1);

		/* Face the target and close the distance while out of reach. */
		if (hasTarget) {
			double aimY = target.m_20186_() + target.m_20206_() * 0.5D;
			RotateEntityProcedure.execute(target.m_20185_(), aimY, target.m_20189_(), joyboy);
			joyboy.m_5618_(joyboy.m_146908_());
			joyboy.m_5616_(joyboy.m_146908_());
			// The distance is compared with the engage distance squared. For example, an engage
			// distance of 4 means chasing only beyond 16.
			boolean closes = joyboy.m_20280_(target) > Math.pow(
					JoyboyCombatPolicy.engageDistance(joyboy.m_20205_(), target.m_20205_()), 2.0D)
					&& JoyboyCombatPolicy.mobile(skill)
					&& !joyboy.m_21023_(MinepieceModMobEffects.STUN.get())
					&& !joyboy.m_21023_(MinepieceModMobEffects.SEA_POWER.get());
			joyboy.m_6858_(closes);
			// Path requests are limited to every fifth f_19797_ value while a move runs, but are
			// sent every pass when none does.
			if (closes && (joyboy.f_19797_ % 5 == 0 || skill == 0))
				joyboy.m_21573_().m_5624_(target, 1.75D);
			/* Refresh a finite gear effect before it runs out. */
			var gearEffect = joyboy.m_21124_(MinepieceModMobEffects.GEAR.get());
			// The amplifier is carried over, so the refresh never changes what gear() returns.
			if (gearEffect != null && !gearEffect.m_267577_() && gearEffect.m_19557_() < 100)
				joyboy.m_7292_(new MobEffectInstance(MinepieceModMobEffects.GEAR.get(), 3000,
						gearEffect.m_19564_(), false, false));
		}

		// LogicStartProcedure is evaluated last, and only when every cheaper condition already
		// holds.
		boolean permission = hasTarget && !mustHold && skill == 0 && followUp == 0
				&& LogicStartProcedure.execute(joyboy);
		// This flag is rewritten on every pass. It is true only in Gear 5 with a live target and
		// no move or hold, once the special gap time has passed and either the giant-step or the
		// cymbal time has been reached.
		data.m_128379_("NewEraGiantQueued172",
				gear == 5 && hasTarget && !mustHold && skill == 0
						&& level.m_46467_() >= data.m_128454_("NewEraLuffySpecialGap179")
						&& (level.m_46467_() >= data.m_128454_("GiantStepReady169")
							|| level.m_46467_() >= data.m_128454_("NewEraCymbalReady178")));

		// Health goes in as a fraction of the maximum. A nonzero result starts technique 25 and
		// takes priority over attacking, with cnt2 marking whether the result was 5.
		int starter = JoyboyCombatPolicy.nextGear(gear, stageTicks,
				joyboy.m_21223_() / joyboy.m_21233_(), hasTarget, permission);
		if (starter != 0) {
			start(joyboy, 25);
			data.m_128347_("cnt2", starter == 5 ? 1.0D : 0.0D);
		} else if (permission && gear == 5
				&& StandaloneGears.specialOpportunity(joyboy, target, level.m_46467_())) {
			return;
		} else if (permission && joyboy.m_20280_(target) <= Math.pow(
				JoyboyCombatPolicy.engageDistance(joyboy.m_20205_(), target.m_20205_()), 2.0D)) {
			// The sequence advances after every attack and is reset on a gear change, so attackFor
			// sees 0, 1, 2 and so on within one gear.
			int sequence = (int) data.m_128459_("joyboy_attack_sequence");
			int attack = JoyboyCombatPolicy.attackFor(gear, sequence,
					Math.sqrt(joyboy.m_20280_(target)), false);
			start(joyboy, attack);
			data.m_128347_("joyboy_attack_sequence", (double) (sequence + 1));
			// The 200 matches the length passed to Gear5BarrageSchedule when start launches 31.
			if (attack == 31)
				data.m_128347_("joyboy_barrage_cooldown", 200.0D);
		}

		if (!hasTarget)
			joyboy.m_6858_(false);

		// stageTicks stops counting without a target. A frozen value divisible by 5, including the
		// reset 0, therefore emits particles on every pass.
		if (gear == 2 && stageTicks % 5 == 0)
			CosmeticParticles.send(level, ParticleTypes.f_123796_,
					joyboy.m_20185_(), joyboy.m_20186_() + 1.2D, joyboy.m_20189_(),
					8, 0.55D, 0.8D, 0.55D, 0.04D);
	}

	/**
	 * Launches the technique and stores it as active. It also stores f_19797_ as the start value,
	 * which tick uses for the timeout (move length plus 40). Technique 31 additionally begins
	 * JoyboyBarrage and the Gear 5 barrage schedule.
	 */
	private static void start(JoyboyEntity joyboy, int skill) {
		CompoundTag data = joyboy.getPersistentData();
		StartTechniqueEntityProcedure.execute(joyboy.m_9236_(), joyboy, 0.0D, skill, 3.0D);
		data.m_128347_("joyboy_active_skill", (double) skill);
		data.m_128347_("joyboy_move_started", (double) joyboy.f_19797_);
		data.m_128347_("COOLDOWN_TICKS", 3.0D);
		data.m_128379_("PRESS_Z", false);
		if (skill == 31) {
			JoyboyBarrage.begin(joyboy);
			Gear5BarrageSchedule.started(data,
					joyboy.m_9236_().m_46467_(), 200);
		}
		// Any number not listed, such as 25, is named Gum-Gum. The name for 22 depends on the
		// synced Gear 5 flag.
		data.m_128359_("joyboy_move_name", switch (skill) {
			case 22 -> joyboy.gearFive() ? "Dawn Rocket" : "Gum-Gum Rocket";
			case 26 -> "Kaminari";
			case 27 -> "Reached My Peak";
			case 30 -> "Bajrang Gun";
			case 31 -> "Bajrang Gatling";
			case 32 -> "Kong Gun";
			case 33 -> "Kong Organ";
			case 34 -> "Python";
			case 35 -> "Jet Culverin";
			case 36 -> "Black Mamba";
			case 37 -> "Gum-Gum Leap";
			default -> "Gum-Gum";
		});
	}

	/**
	 * Reverses what start set up. It cancels the barrage, zeroes both skill values, sets the
	 * 3-pass follow-up delay, removes the skill and cooldown effects, and resets both animation
	 * attributes and names.
	 */
	public static void finish(JoyboyEntity joyboy) {
		JoyboyBarrage.cancel(joyboy);
		CompoundTag data = joyboy.getPersistentData();
		data.m_128347_("skill", 0.0D);
		data.m_128347_("joyboy_active_skill", 0.0D);
		data.m_128347_("joyboy_followup_ticks", 3.0D);
		joyboy.m_21195_(MinepieceModMobEffects.SKILL.get());
		joyboy.m_21195_(MinepieceModMobEffects.COOLDOWN_TIME.get());
		joyboy.m_21051_(MinepieceModAttributes.ANIMATION_1.get()).m_22100_(0.0D);
		joyboy.m_21051_(MinepieceModAttributes.ANIMATION_2.get()).m_22100_(0.0D);
		joyboy.setAnimationProcedure("empty");
		joyboy.setAnimation("undefined");
	}

	private JoyboyCombat() {}
}
