/*
 * Turns melee input from an entity in form 2 into a cycling three-step strike. Player attack
 * events, direct living-attack events and the Strike packet all route into request. request checks
 * form, fruit, block state and a game-time cooldown, picks an aim point, starts the strike on the
 * owner's judgment VenomEffect and plays a pose. impact later applies area damage, poison, pools
 * and sound at the effect's stored target. A thread-local flag lets damage dealt inside an
 * enterDamage/exitDamage pair pass through without starting another strike.
 */
package com.obtevan.demoniclegends.venom1980;

import com.obtevan.demoniclegends.combat19538.CombatAim19538;
import com.obtevan.demoniclegends.update19546.NativePlayerPose19546;
import com.obtevan.demoniclegends.update1985.UpdateRules1985;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class VenomJudgment1983 {
	/**
	 * Per-thread flag; while it is true, nativeMelee returns at once, so the damage a strike deals
	 * is not turned back into a new strike request.
	 */
	private static final ThreadLocal<Boolean> DAMAGE = ThreadLocal.withInitial(() -> false);

	/**
	 * Returns the previous value so that nested calls can restore it by passing it to exitDamage.
	 */
	public static boolean enterDamage() {
		boolean old = DAMAGE.get();
		DAMAGE.set(true);
		return old;
	}

	public static void exitDamage(boolean old) {
		DAMAGE.set(old);
	}

	/**
	 * Returns true only when a strike step starts. It returns false on a client level, for the
	 * wrong form, with no fruit, when blocked, during the cooldown, when there is no judgment
	 * effect, or while a strike is still running.
	 */
	public static boolean request(LivingEntity owner) {
		if (!(owner.m_9236_() instanceof ServerLevel level))
			return false;
		if (VenomController.form(owner) != 2 || !VenomController.fruit(owner) || VenomController.blocked(owner))
			return false;
		CompoundTag tag = owner.getPersistentData();
		long now = level.m_46467_();
		if (now < tag.m_128454_("JudgmentReady1983"))
			return false;
		VenomEffect effect = VenomEffect.judgment(owner);
		// An action above zero means a strike step is still in progress, so a new request cannot
		// overlap it.
		if (effect == null || effect.action() > 0)
			return false;
		// Mobs aim at their current target and other entities use the cursor pick. A target is
		// dropped if it is not an enemy or is more than 20 blocks away, since the squared distance
		// limit is 400.
		LivingEntity target = owner instanceof Mob mob ? mob.m_5448_()
				: CombatAim19538.cursor(owner, 20.0D, 6.0D).target();
		if (target != null && (!VenomController.enemy(owner, target) || owner.m_20280_(target) > 400.0D))
			target = null;
		// The stored counter is reduced mod 3, so the steps cycle 1, 2, 3. For example, a stored 5
		// gives combo 2 and step 3, and 3 is written back, which makes the next step 1.
		int combo = Math.floorMod(tag.m_128451_("JudgmentCombo1983"), 3);
		int step = combo + 1;
		// With no target, the point is 9 blocks along the look vector from the feet, raised by 1.
		// With a target, it is raised by 0.55 of the target's height, capped at 1.8: a height of
		// 2.0 gives 1.1, and a height of 4.0 gives 1.8.
		Vec3 point = target == null
				? owner.m_20182_().m_82549_(owner.m_20154_().m_82490_(9.0D)).m_82520_(0.0D, 1.0D, 0.0D)
				: target.m_20182_().m_82520_(0.0D, Math.min(1.8D, target.m_20206_() * 0.55D), 0.0D);
		if (step == 3)
			point = ground(owner, point);
		effect.startStrike(step, point);
		tag.m_128405_("JudgmentCombo1983", combo + 1);
		// The ready time is set to now plus the pose duration for this step, which blocks further
		// requests until the pose ends.
		tag.m_128356_("JudgmentReady1983", now + JudgmentPose1983.duration(step));
		// Players get a native pose. A MagellanEntity instead gets both animation fields plus a
		// pose-until time in its data.
		if (owner instanceof ServerPlayer player) {
			NativePlayerPose19546.play(player,
					step == 1 ? "punch_right" : step == 2 ? "punch_left" : "both_arm_front");
		} else if (owner instanceof MagellanEntity magellan) {
			magellan.setAnimationProcedure(step == 1 ? "punch_right" : step == 2 ? "punch_left" : "both_arm_front");
			magellan.setAnimation(step == 1 ? "punch_right" : step == 2 ? "punch_left" : "both_arm_front");
			tag.m_128356_("VenomPoseUntil1980", now + JudgmentPose1983.duration(step));
		}
		return true;
	}

	/**
	 * Snaps a point onto the ground below it. The ray runs from 3 blocks above to 10 blocks below,
	 * uses only block colliders and ignores fluids. An unloaded position or a miss returns the
	 * point unchanged; a hit returns the surface raised by 0.35.
	 */
	public static Vec3 ground(LivingEntity owner, Vec3 point) {
		if (!owner.m_9236_().m_46805_(BlockPos.m_274446_(point)))
			return point;
		BlockHitResult hit = owner.m_9236_()
				.m_45547_(new ClipContext(point.m_82520_(0.0D, 3.0D, 0.0D), point.m_82520_(0.0D, -10.0D, 0.0D),
						ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));
		return hit.m_6662_() == HitResult.Type.MISS ? point : hit.m_82450_().m_82520_(0.0D, 0.35D, 0.0D);
	}

	public static void impact(LivingEntity owner, VenomEffect effect) {
		Vec3 target = effect.strikeTarget();
		double radius = UpdateRules1985.fistRadius(effect.action());
		// Step 3 hits harder, for 42 damage instead of 28, and later spawns 30 burst particles
		// instead of 18.
		float damage = effect.action() == 3 ? 42.0F : 28.0F;
		ServerLevel level = (ServerLevel) owner.m_9236_();
		// The box query is a coarse cube that is filtered to a true sphere by squared distance,
		// and at most 24 enemies are taken.
		for (LivingEntity victim : level
				.m_6443_(LivingEntity.class, new AABB(target, target).m_82400_(radius),
						candidate -> VenomController.enemy(owner, candidate))
				.stream().filter(candidate -> candidate.m_20182_().m_82557_(target) <= radius * radius).limit(24L)
				.toList()) {
			// Poison lasting 200 ticks is applied only when the hit reports success.
			if (VenomController.hit(owner, victim, damage))
				VenomController.poison(owner, victim, 200);
		}
		// A central pool is capped at radius 8. Six smaller pools of radius 2.6 sit 60 degrees
		// apart on a ring at 0.65 of the fist radius; a radius of 4 puts them 2.6 blocks out.
		VenomEffect.pool(owner, target, Math.min(8.0D, radius));
		for (int index = 0; index < 6; ++index) {
			double angle = index * Math.PI / 3.0D;
			VenomEffect.pool(owner,
					target.m_82520_(Math.cos(angle) * radius * 0.65D, 0.0D, Math.sin(angle) * radius * 0.65D), 2.6D);
		}
		VenomEffect.burst(owner, target, effect.action() == 3 ? 30 : 18);
		// If the explosion sound is not registered, the sound is skipped.
		SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("minecraft", "entity.generic.explode"));
		if (sound != null)
			level.m_5594_(null, BlockPos.m_274446_(target), sound, SoundSource.HOSTILE, 1.5F, 0.85F);
	}

	/**
	 * Cancels every player attack in form 2 on both sides so that vanilla melee never lands. Only
	 * the server side calls request.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void attack(AttackEntityEvent event) {
		if (VenomController.form(event.getEntity()) == 2) {
			event.setCanceled(true);
			if (!event.getEntity().m_9236_().f_46443_)
				request(event.getEntity());
		}
	}

	/**
	 * Only damage whose causing entity is also the direct entity is redirected. Projectile hits,
	 * where the direct entity differs, pass through untouched.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void nativeMelee(LivingAttackEvent event) {
		if (DAMAGE.get())
			return;
		if (!(event.getSource().m_7639_() instanceof LivingEntity owner)
				|| event.getSource().m_7640_() != owner)
			return;
		if (VenomController.form(owner) == 2 && VenomController.fruit(owner)) {
			event.setCanceled(true);
			request(owner);
		}
	}

	private VenomJudgment1983() {
	}
}
