/*
 * Runs one melee attack at a time for a Killingham on the server. The whole state lives in the
 * entity's persistent NBT: the start tick, the earliest tick for the next attack, a kick flag, a
 * locked yaw and the clip name. A kick or a sword swing starts only when no attack is running, the
 * cooldown has passed and a visible enemy target is within range. Each later tick replays the clip
 * for a 16-tick window. The attack deals a single hit on one fixed tick and then clears its state.
 */
package com.obtevan.demoniclegends.update19822;

import com.obtevan.demoniclegends.thorns.ThornTargets;
import com.obtevan.demoniclegends.update19526.CombatHits19526;
import com.obtevan.demoniclegends.update19831.KillinghamBlink90;
import com.obtevan.demoniclegends.upgrade.IcePrison;
import com.obtevan.demoniclegends.upgrade.NativeHumans;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;
import com.obtevan.neronaimu.MinePieceCombat;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class KillinghamCombat81 {
	/**
	 * The game time the current attack began. The presence of this key alone marks an attack as in
	 * progress.
	 */
	private static final String START = "KillinghamMelee19821";
	/**
	 * The earliest game time at which a new attack may start.
	 */
	private static final String NEXT = "KillinghamMeleeReady19821";
	private static final String KICK = "KillinghamKick19821";
	/**
	 * The body and head yaw that a kick holds for its whole window.
	 */
	private static final String YAW = "KillinghamKickYaw19821";
	/**
	 * Sets both the animation and the animation procedure to the same clip name.
	 */
	private static void pose(NativeHumans.Killingham killingham, String name) {
		killingham.setAnimation(name);
		killingham.setAnimationProcedure(name);
	}

	public static void afterTick(NativeHumans.Killingham killingham) {
		// This runs only on a ServerLevel and is skipped in any of the listed states, including
		// frozen and blocked. Skipped ticks still advance the game time, so elapsed keeps
		// counting.
		if (!(killingham.m_9236_() instanceof ServerLevel level) || !killingham.m_6084_() || killingham.m_21525_()
				|| IcePrison.frozen(killingham) || SeaWeakness.blocked(killingham))
			return;

		CompoundTag tag = killingham.getPersistentData();
		long time = level.m_46467_();
		LivingEntity target = killingham.m_5448_();
		if (tag.m_128441_(START)) {
			// elapsed is negative when the stored start lies in the future. That case ends the
			// attack at the cleanup step below.
			int elapsed = (int) (time - tag.m_128454_(START));
			boolean kick = tag.m_128471_(KICK);
			if (elapsed >= 0 && elapsed < 16)
				pose(killingham, tag.m_128461_("KillinghamClip19822"));
			// For a kick, the rotation, body and head are set to the stored yaw on every tick, so
			// they stay fixed on the angle chosen at the start.
			if (kick) {
				float yaw = tag.m_128457_(YAW);
				killingham.m_146922_(yaw);
				killingham.f_20883_ = yaw;
				killingham.m_5616_(yaw);
			}
			// Damage is checked on exactly one tick: elapsed 7 for a kick and 5 for a swing. If
			// that tick is skipped, the attack deals no damage.
			if (elapsed == (kick ? 7 : 5) && target != null && target.m_6084_()
					&& ThornTargets.enemy(killingham, target) && killingham.m_142582_(target)) {
				// Reach is the height × 1.25 clamped to 4..10, plus half the target's width. For a
				// height of 2.0, 2.5 rises to 4; a target width of 0.6 adds 0.3, giving 4.3, which
				// is compared squared against the squared distance.
				double reach = Math.max(4.0D, Math.min(10.0D, killingham.m_20206_() * 1.25D)) + target.m_20205_() * 0.5D;
				if (killingham.m_20280_(target) <= reach * reach) {
					Vec3 toward = target.m_20182_().m_82546_(killingham.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D)
							.m_82541_();
					// The dot product is negative when the target lies behind the direction
					// Killingham faces. A kick faces away from the target, so it lands only when
					// the target is behind.
					boolean rear = toward.m_82526_(killingham.m_20154_().m_82542_(1, 0, 1)) < 0.0D;
					if (!kick || rear) {
						// A kick deals 24 damage, pushes the target 1.5 sideways and 0.35 up, and
						// moves Killingham 0.55 toward the target. A swing deals 18 damage with a
						// push of 0.65 sideways and 0.1 up.
						CombatHits19526.hit(killingham, killingham, target, kick ? 24.0F : 18.0F);
						target.m_20256_(target.m_20184_().m_82549_(toward.m_82490_(kick ? 1.5D : 0.65D))
								.m_82520_(0.0D, kick ? 0.35D : 0.1D, 0.0D));
						if (kick)
							killingham.m_20256_(killingham.m_20184_().m_82549_(toward.m_82490_(0.55D)));
					}
				}
			}
			// Only START and KICK are cleared; NEXT and YAW stay. The cooldown in NEXT still
			// applies after the attack ends.
			if (elapsed >= 16 || elapsed < 0) {
				tag.m_128473_(START);
				tag.m_128473_(KICK);
				pose(killingham, "empty");
			}
			// Returning here means no new attack can start on the same tick that one is running or
			// ends.
			return;
		}
		// An attack starts only when the target is within 9 blocks plus half its width, compared
		// as a squared distance through Math.pow.
		if (time < tag.m_128454_(NEXT) || target == null || !target.m_6084_()
				|| !ThornTargets.enemy(killingham, target) || !killingham.m_142582_(target)
				|| MinePieceCombat.skillActive(killingham) || MinePieceCombat.guarding(killingham)
				|| tag.m_128451_("NightmareCasting") > 0
				|| killingham.m_20280_(target) > Math.pow(9.0D + target.m_20205_() * 0.5D, 2.0D))
			return;

		// nextInt(4) == 0 makes one attack in four a kick.
		boolean kick = killingham.m_217043_().m_188503_(4) == 0;
		tag.m_128356_(START, time);
		// The cooldown is 32 + nextInt(19), so 32 to 50 ticks after the start. That leaves 16 to
		// 34 ticks after the 16-tick window ends.
		tag.m_128356_(NEXT, time + 32L + killingham.m_217043_().m_188503_(19));
		tag.m_128379_(KICK, kick);
		killingham.m_21573_().m_26573_();
		if (kick) {
			// The blink runs before the yaw is computed, so the yaw uses the position Killingham
			// has after moving behind the target.
			KillinghamBlink90.behind(killingham, target);
			Vec3 toward = target.m_20182_().m_82546_(killingham.m_20182_());
			// atan2(-dx, dz) is the yaw that faces the target, and adding 180 turns the back
			// toward it. For a target straight along +z, atan2(0, 1) = 0, giving 180.
			tag.m_128350_(YAW,
					(float) Math.toDegrees(Math.atan2(-toward.f_82479_, toward.f_82481_)) + 180.0F);
			tag.m_128359_("KillinghamClip19822", "newera_hind_kick19821");
			pose(killingham, "newera_hind_kick19821");
		} else {
			// nextBoolean chooses between a right swing and a left swing with equal odds.
			String clip = killingham.m_217043_().m_188499_() ? "sword_to_right" : "sword_to_left";
			tag.m_128359_("KillinghamClip19822", clip);
			pose(killingham, clip);
		}
	}
	private KillinghamCombat81() {
	}
}
