/*
 * Routes nightmare attack actions either to a local strike or to NightmareCombat by kind. OGRE and
 * ELEPHANT (sword kinds) use hit() for ground, sweep and storm, and WOLF uses it for bite and
 * scratch, each with its own damage scale. CLOUD turns storm into lightning with area damage, and
 * every other case falls through to NightmareCombat. The remaining helpers answer per-kind
 * questions for callers: approach padding, cached animations, elephant action names, and
 * rainHealthAllowed, which for Killingham adds a low-health check.
 */
package com.obtevan.demoniclegends.update19813;

import com.obtevan.demoniclegends.nightmares.NightmareCombat;
import com.obtevan.demoniclegends.nightmares.NightmareEntity;
import com.obtevan.demoniclegends.nightmares.NightmareKind;
import com.obtevan.demoniclegends.nightmares.NightmareSummoning;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Combat helpers for Killingham and nightmare attacks. */
public final class NightmareFight72 {
	private NightmareFight72() {
	}
	/**
	 * Any living entity other than Killingham passes. Killingham also needs positive health of at
	 * most 30% of max, so max 200 allows 60 or less.
	 */
	public static boolean rainHealthAllowed(LivingEntity entity) {
		return entity.m_6084_() && (!NightmareSummoning.killingham(entity)
				|| KillinghamRules72.zaza(entity.m_21223_(), entity.m_21233_()));
	}
	public static boolean sword(NightmareEntity e) {
		return e.kind() == NightmareKind.OGRE || e.kind() == NightmareKind.ELEPHANT;
	}
	/** Kinds that use cached animations. */
	public static boolean cached(NightmareKind kind) {
		return kind == NightmareKind.ZAZA || kind == NightmareKind.OGRE
				|| kind == NightmareKind.ELEPHANT || kind == NightmareKind.WOLF
				|| kind == NightmareKind.CLOUD;
	}
	/** Sword users and wolves approach with no padding; other kinds keep 10 blocks. */
	public static double approachPadding(NightmareEntity e) {
		return sword(e) || e.kind() == NightmareKind.WOLF ? 0.0 : 10.0;
	}
	/** Maps the elephant's bite and scratch to sweep and ground punch. */
	public static String name(NightmareEntity e, String action) {
		if (e.kind() == NightmareKind.ELEPHANT)
			return action.equals("bite") ? "sweep"
					: action.equals("scratch") ? "ground_punch" : action;
		return action;
	}
	/**
	 * Strikes only a living, non-friendly current target on a server level that is within reach
	 * and in line of sight.
	 */
	private static void hit(NightmareEntity e, float scale, boolean wolf) {
		LivingEntity target = e.m_5448_();
		if (!(e.m_9236_() instanceof ServerLevel) || target == null) return;
		if (!target.m_6084_() || NightmareSummoning.friendly(e, target)) return;
		// Reach is the kind's reach plus half the target's width, at least 1: reach 3 and width
		// 0.6 give 3 + max(1, 0.3) = 4, compared squared (16) with squared distance.
		double reach = e.kind().reach + Math.max(1.0, target.m_20205_() * 0.5);
		if (e.m_20280_(target) > reach * reach || !e.m_142582_(target)) return;
		LivingEntity owner = e.owner();
		// Damage is credited to the owner when there is one, else to the nightmare itself, and
		// scaled by the attack's factor.
		target.m_6469_(e.m_269291_().m_269104_(e, owner == null ? e : owner), e.kind().damage * scale);
		// Horizontal push from attacker to target with unit length, scaled 0.75 for wolves and 1
		// otherwise, with a fixed 0.25 upward component.
		var knockback = target.m_20182_().m_82546_(e.m_20182_()).m_82542_(1, 0, 1).m_82541_().m_82490_(wolf ? .75 : 1);
		target.m_5997_(knockback.f_82479_, 0.25, knockback.f_82481_);
	}
	/**
	 * Sword kinds strike at 1.10 × damage on ground and 1.00 on sweep; wolves use 1.00 on bite and
	 * 0.85 on scratch.
	 */
	public static void ground(NightmareEntity e) { if (sword(e)) hit(e, 1.10f, false); else NightmareCombat.groundPunch(e); }
	public static void sweep(NightmareEntity e) { if (sword(e)) hit(e, 1.00f, false); else NightmareCombat.sweep(e); }
	public static void bite(NightmareEntity e) { if (e.kind() == NightmareKind.WOLF) hit(e, 1.00f, true); else NightmareCombat.bite(e); }
	public static void scratch(NightmareEntity e) { if (e.kind() == NightmareKind.WOLF) hit(e, .85f, true); else NightmareCombat.scratch(e); }
	/**
	 * Sword kinds strike at 1.05. CLOUD spawns a lightning bolt at the target's position and deals
	 * the kind's unscaled damage to every living, non-friendly entity in a box 3 blocks out in
	 * each direction from that point, the target included.
	 */
	public static void storm(NightmareEntity e) {
		if (sword(e)) { hit(e, 1.05f, false); return; }
		if (e.kind() != NightmareKind.CLOUD) { NightmareCombat.storm(e); return; }
		if (!(e.m_9236_() instanceof ServerLevel level)) return;
		LivingEntity target = e.m_5448_();
		if (target == null || !target.m_6084_() || NightmareSummoning.friendly(e, target)) return;
		Vec3 at = target.m_20182_();
		LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
		if (bolt != null) { bolt.m_20874_(true); bolt.m_146884_(at); level.m_7967_(bolt); }
		LivingEntity owner = e.owner();
		DamageSource source = e.m_269291_().m_269104_(e, owner == null ? e : owner);
		for (LivingEntity nearby : level.m_6443_(LivingEntity.class,
				new AABB(at, at).m_82400_(3), victim -> victim.m_6084_()
						&& !NightmareSummoning.friendly(e, victim)))
			nearby.m_6469_(source, e.kind().damage);
	}
}
