/*
 * Runs the multi-tick special attacks of elder mobs and their per-tick passive behaviour, keeping
 * all progress in each mob's persistent data. A skill starts with begin, which stores the skill id
 * and a zero counter. After that, nativeSkill is called every tick: it reads the counter, sends
 * the current step to one skill method, and stores the next step. Each skill method acts on fixed
 * step numbers and calls finish at its last step, which resets the skill id and applies a short
 * cooldown. passive surfaces mobs left underground, makes worms chew terrain while moving, and can
 * start a Warcury roar by itself.
 */
package com.obtevan.demoniclegends.elders;

import com.obtevan.demoniclegends.DemonConversion;
import com.obtevan.demoniclegends.ImpactExplosion;
import com.obtevan.demoniclegends.LegendDamage;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.MinePieceFactions;
import com.obtevan.demoniclegends.performance.CosmeticParticles;
import com.obtevan.demoniclegends.upgrade.ZoanForms;

import java.util.List;

import net.mcreator.minepiece.procedures.RotateEntityProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ElderCombat {
	/**
	 * Treats as friendly: the owner and anything allied to the owner, the mob itself, its team
	 * allies, every ElderForm, DemonConversion allies, creative or spectator players, and
	 * government targets when the mob is also government. Because && binds tighter than ||, the
	 * last clause needs both sides to be government.
	 */
	public static boolean ally(Mob mob, Entity target) { LivingEntity owner = ZoanForms.owner(mob); return target == owner || (owner != null && DemonConversion.allied(owner, target)) || target == mob || mob.m_7307_(target) || target instanceof ElderForm || DemonConversion.allied(mob, target) || (target instanceof Player player && (player.m_7500_() || player.m_5833_())) || MinePieceFactions.government(target) && MinePieceFactions.government(mob); }
	/**
	 * Damage is credited to the owner when there is one, so kills by a tamed or owned form count
	 * for that owner.
	 */
	private static LivingEntity attacker(Mob mob) { LivingEntity owner = ZoanForms.owner(mob); return owner == null ? mob : owner; }
	/**
	 * Turns body yaw in degrees into a flat unit vector. For example, yaw 0 gives (0,0,1) and yaw
	 * 90 gives (-1,0,0).
	 */
	public static Vec3 forward(Mob mob) { double yaw = Math.toRadians(mob.f_20883_); return new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw)); }
	public static Vec3 mouth(Mob mob) { return ElderSockets.mouth(mob); }
	/**
	 * Copies the new yaw into the current and previous body rotation and the head rotation, so the
	 * mob snaps to face the target instead of turning towards it.
	 */
	private static void face(Mob mob, Vec3 target) { RotateEntityProcedure.execute(target.f_82479_, target.f_82480_, target.f_82481_, mob); float yaw = mob.m_146908_(); mob.f_20883_ = yaw; mob.f_20884_ = yaw; mob.m_5616_(yaw); mob.m_5618_(yaw); }
	private static void freeze(Mob mob) { mob.m_21573_().m_26573_(); mob.m_20256_(Vec3.f_82478_); mob.f_19789_ = 0.0F; }
	/**
	 * The skill effect lasts Integer.MAX_VALUE ticks and has no particles. Only finish removes it,
	 * so it marks the mob as busy until the skill ends.
	 */
	public static void begin(Mob mob, int id) { MinePieceBridge.clearAction(mob); mob.getPersistentData().m_128347_("skill", id); mob.getPersistentData().m_128347_("cnt1", 0); mob.m_7292_(new MobEffectInstance(MinePieceBridge.effect("skill"), Integer.MAX_VALUE, 0, false, false)); }
	// Handles the elder-specific skills; each one advances at most once per game tick.
	public static boolean nativeSkill(LevelAccessor accessor, Entity source) {
		// Returns false on the client and for mobs that are not elders, so the caller can fall
		// back to other skill handling.
		if (accessor.m_5776_() || !(source instanceof Mob mob) || !(mob instanceof ElderForm form)) return false;
		// The skill id is stored as a double and rounded. A second call in the same game tick
		// returns true without doing anything. The handler gets the counter value before it is
		// increased, so the first step is 0. A changed ElderActiveSkill also resets the counter. A
		// dead mob is finished instead of stepped.
		int skill = (int) Math.round(mob.getPersistentData().m_128459_("skill")), matching = switch (form.elderKind()) { case WORM -> skill == 9140 || skill == 9141 ? 1 : 0; case MARS -> skill == 9160 ? 1 : 0; case WARCURY -> skill == 9150 || skill == 9151 || skill == 9170 ? 1 : 0; }; if (matching == 0) return false; CompoundTag data = mob.getPersistentData(); long tick = mob.m_9236_().m_46467_(); if (data.m_128441_("ElderLastSkillTick") && tick == data.m_128454_("ElderLastSkillTick")) return true; data.m_128356_("ElderLastSkillTick", tick); int c = (int) data.m_128459_("cnt1"); if (data.m_128451_("ElderActiveSkill") != skill) { c = 0; data.m_128405_("ElderActiveSkill", skill); } data.m_128347_("cnt1", c + 1); if (!mob.m_6084_()) { finish(mob); return true; } switch (skill) {
			case 9140 -> burrow(mob, form, c); case 9141 -> vacuum(mob, form, c); case 9150 -> ram(mob, form, c); case 9151 -> blades(mob, form, c); case 9160 -> marsBeam(mob, form, c); case 9170 -> roar(mob, form, c);
		} return true;
	}
	/**
	 * Always surfaces the mob first, so a skill that ends or is cut short underground never leaves
	 * it hidden in the ground without physics.
	 */
	public static void finish(Mob mob) { if (mob.getPersistentData().m_128471_("ElderUnderground")) surface(mob); mob.getPersistentData().m_128347_("skill", 0); mob.getPersistentData().m_128473_("ElderActiveSkill"); mob.m_21195_(MinePieceBridge.effect("skill")); mob.m_7292_(new MobEffectInstance(MinePieceBridge.effect("cooldown_time_combat"), 12, 0, false, false)); if (mob instanceof ElderForm form) form.elderAnimation("empty"); }
	/**
	 * Scans down at most 64 blocks while the position is loaded and above the world floor, and
	 * returns the top of the first block that has a collision shape. If none is found it returns
	 * the greater of the starting y and 18 above the world floor.
	 */
	private static double ground(ServerLevel level, Vec3 position) { BlockPos pos = BlockPos.m_274446_(position); for (int i = 0; i < 64 && pos.m_123342_() > level.m_141937_() + 1 && level.m_46805_(pos); i++, pos = pos.m_7495_()) if (!level.m_8055_(pos).m_60812_(level, pos).m_83281_()) return pos.m_123342_() + 1; return Math.max(level.m_141937_() + 18, position.f_82480_); }
	/**
	 * A stored surface y below the world floor is replaced by 18 above the floor. This also clears
	 * the flags that passive and other code read.
	 */
	private static void surface(Mob mob) { CompoundTag data = mob.getPersistentData(); double surface = data.m_128459_("ElderSurfaceY"); if (surface < mob.m_9236_().m_141937_()) surface = mob.m_9236_().m_141937_() + 18; mob.m_6021_(mob.m_20185_(), surface, mob.m_20189_()); mob.f_19794_ = false; mob.m_6842_(false); mob.m_20242_(false); data.m_128473_("ElderUnderground"); data.m_128473_("demoniclegends_skill_hidden"); }

	private static void burrow(Mob mob, ElderForm form, int tick) {
		ServerLevel level = (ServerLevel) mob.m_9236_(); CompoundTag data = mob.getPersistentData(); freeze(mob); if (tick == 0) { form.elderAnimation("dl_burrow"); data.m_128347_("ElderSurfaceY", mob.m_20186_()); data.m_128347_("ElderEntryY", mob.m_20186_()); data.m_128347_("ElderAimX", mob.m_20185_()); data.m_128347_("ElderAimZ", mob.m_20189_()); level.m_6263_(null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), SoundEvents.f_12331_, SoundSource.HOSTILE, 3, 0.5F); }
		// Steps 0–11 sink 16 blocks in even steps (step 5 gives entry − 8). Steps 12–35 move the
		// mob hidden through blocks, closing 28% of the remaining gap each tick towards a point 16
		// below the aim's surface. The aim follows a loaded target until step 29. Step 36 jumps to
		// 12 below the aim. Steps 37–46 rise 1.2 blocks a tick, and step 40 strikes and explodes
		// at the surface.
		if (tick < 12) { mob.f_19794_ = true; mob.m_20242_(true); data.m_128379_("ElderUnderground", true); mob.m_6021_(mob.m_20185_(), data.m_128459_("ElderEntryY") - 16.0 * (tick + 1) / 12.0, mob.m_20189_()); } else if (tick < 36) { mob.f_19794_ = true; mob.m_20242_(true); mob.m_6842_(true); if (mob.m_5448_() != null && tick <= 29) { Vec3 tp = mob.m_5448_().m_20182_(); if (level.m_46805_(BlockPos.m_274446_(tp))) { data.m_128347_("ElderAimX", tp.f_82479_); data.m_128347_("ElderAimZ", tp.f_82481_); data.m_128347_("ElderSurfaceY", ground(level, tp)); } } Vec3 aim = new Vec3(data.m_128459_("ElderAimX"), Math.max(level.m_141937_() + 2, data.m_128459_("ElderSurfaceY") - 16.0), data.m_128459_("ElderAimZ")); mob.m_146884_(mob.m_20182_().m_165921_(aim, 0.28)); if (tick % 3 == 0) CosmeticParticles.send(level, ParticleTypes.f_123796_, mob.m_20185_(), data.m_128459_("ElderSurfaceY") + 0.2, mob.m_20189_(), 12, 2.0, 0.2, 2.0, 0.04); } else if (tick == 36) { mob.m_6021_(data.m_128459_("ElderAimX"), data.m_128459_("ElderSurfaceY") - 12.0, data.m_128459_("ElderAimZ")); mob.m_6842_(false); form.elderAnimation("dl_emerge"); } else if (tick <= 46) { mob.m_6021_(mob.m_20185_(), data.m_128459_("ElderSurfaceY") - 12.0 + 12 * (tick - 36) / 10.0, mob.m_20189_()); if (tick == 40) { Vec3 c = new Vec3(mob.m_20185_(), data.m_128459_("ElderSurfaceY") + 1.0, mob.m_20189_()); area(mob, c, 9.0, 45.0F, new Vec3(0.0, 1.65, 0.0)); ImpactExplosion.detonate(level, mob, null, c.m_82520_(0.0, -1.0, 0.0), 4.0F, 5.0F, true, false); CosmeticParticles.send(level, ParticleTypes.f_123813_, c.f_82479_, c.f_82480_, c.f_82481_, 3, 2.0, 0.3, 2.0, 0.0); data.m_128405_("JuPeterAmbushes", data.m_128451_("JuPeterAmbushes") + 1); } }
		// From step 47 the mob is put back at the stored surface every tick. finish comes at step
		// 56.
		if (tick >= 47) { surface(mob); if (tick >= 56) finish(mob); }
	}

	private static void vacuum(Mob mob, ElderForm form, int tick) {
		// The mob turns only once, at step 0, so the pull cone stays fixed for the whole skill.
		freeze(mob); ServerLevel level = (ServerLevel) mob.m_9236_(); if (tick == 0) { if (mob.m_5448_() != null) face(mob, mob.m_5448_().m_20191_().m_82399_()); form.elderAnimation("dl_vacuum"); }
		if (tick >= 8 && tick < 88) {
			Vec3 start = mouth(mob), forward = forward(mob); int count = 0;
			// At most 256 entities are looked at per tick. Allies count towards that limit because
			// the count goes up before they are skipped.
			for (Entity target : level.m_45933_(mob, new AABB(start, start).m_82400_(32.0))) {
				// target_vector points from the target towards the mouth, so a target in front
				// gives a dot product near −1. Targets with a dot product above −0.15 are skipped
				// unless they are within 7 blocks.
				if (++count > 256) break; if (ally(mob, target) || !target.m_6084_()) continue; Vec3 target_vector = start.m_82546_(target.m_20191_().m_82399_()); double distance = target_vector.m_82553_(); if (distance > 32.0 || target_vector.m_82541_().m_82526_(forward) > -0.15 && distance > 7.0) continue;
				// The pull is 0.20 at 32 blocks and 0.706 at 10 blocks, and is capped at 0.90
				// inside about 1.6 blocks. Living targets take damage every fourth tick: 8 within
				// 5 blocks, 2 farther out. Items, projectiles and orbs within 1.5 blocks are
				// removed.
				double force = Math.min(0.90, 0.20 + (32.0 - distance) * 0.023); Vec3 velocity = target.m_20184_().m_82490_(0.60).m_82549_(target_vector.m_82541_().m_82490_(force)); if (target instanceof LivingEntity living && tick % 4 == 0) { if (LegendDamage.hit(living, mob, attacker(mob), distance < 5.0 ? 8.0F : 2.0F)) mob.getPersistentData().m_128405_("JuPeterVacuumHits", mob.getPersistentData().m_128451_("JuPeterVacuumHits") + 1); } else if (distance < 1.5 && (target instanceof ItemEntity || target instanceof Projectile || target instanceof ExperienceOrb)) { target.m_146870_(); } target.m_20256_(velocity); target.f_19812_ = true;
			}
			if (tick % 4 == 0) {
				for (int i = 0; i < 16; i++) {
					// Each particle starts 5–28 blocks ahead with a random spread that grows with
					// distance, and moves towards the mouth at 0.7.
					double dist = 5.0 + mob.m_217043_().m_188500_() * 23.0; Vec3 point = start.m_82549_(forward.m_82490_(dist)).m_82520_((mob.m_217043_().m_188500_() - 0.5) * dist * 0.6, (mob.m_217043_().m_188500_() - 0.5) * dist * 0.3, 0.0); Vec3 move = start.m_82546_(point).m_82541_().m_82490_(0.7); CosmeticParticles.send(level, ParticleTypes.f_123796_, point.f_82479_, point.f_82480_, point.f_82481_, 0, move.f_82479_, move.f_82480_, move.f_82481_, 1.0);
				} ElderTerrain.eat(mob, start.m_82549_(forward.m_82490_(2.0)), 3.5, 48);
			}
		} if (tick >= 96) finish(mob);
	}

	/**
	 * Slashes land at steps 12 and 24, at a point 8 ahead and 7 up, with radius 13 and damage 35,
	 * then 40.
	 */
	private static void blades(Mob mob, ElderForm form, int tick) { freeze(mob); if (tick == 0) { if (mob.m_5448_() != null) face(mob, mob.m_5448_().m_20182_()); form.elderAnimation("dl_tusk_blades"); } if (tick == 12 || tick == 24) { Vec3 c = mob.m_20182_().m_82520_(0.0, 7.0, 0.0).m_82549_(forward(mob).m_82490_(8.0)); area(mob, c, 13.0, tick == 12 ? 35.0F : 40.0F, forward(mob).m_82490_(1.8).m_82520_(0.0, 0.55, 0.0)); CosmeticParticles.send((ServerLevel) mob.m_9236_(), ParticleTypes.f_123813_, c.f_82479_, c.f_82480_, c.f_82481_, 7, 7.0, 2.0, 7.0, 0.0); mob.getPersistentData().m_128405_("WarcuryBladeSlashes", mob.getPersistentData().m_128451_("WarcuryBladeSlashes") + 1); } if (tick >= 36) finish(mob); }
	private static void ram(Mob mob, ElderForm form, int tick) {
		// The victim list is cleared at step 0. Steps 0–9 are a standing wind-up.
		if (tick == 0) { if (mob.m_5448_() != null) face(mob, mob.m_5448_().m_20182_()); form.elderAnimation("dl_ram"); mob.getPersistentData().m_128473_("WarcuryRamVictims"); } mob.m_21573_().m_26573_(); if (tick < 10) { mob.m_20256_(Vec3.f_82478_); return; }
		// Steps 10–38 charge at 1.45 blocks a tick while keeping vertical speed. The hit box is
		// the swept box grown by 1.2. Victims are keyed by UUID, so each is hit once per ram. A
		// failed hit is not recorded and can be tried again. Knockback is twice the horizontal
		// velocity plus 0.8 up.
		if (tick <= 38) { Vec3 velocity = forward(mob).m_82490_(1.45); mob.m_20256_(velocity.m_82520_(0.0, mob.m_20184_().f_82480_, 0.0)); mob.f_19812_ = true; CompoundTag data = mob.getPersistentData(), victims = data.m_128469_("WarcuryRamVictims"); AABB hit = mob.m_20191_().m_82369_(velocity).m_82400_(1.2); for (LivingEntity target : mob.m_9236_().m_6443_(LivingEntity.class, hit, entity -> entity.m_6084_() && !ally(mob, entity))) { String key = target.m_20149_(); if (victims.m_128441_(key) || !LegendDamage.hit(target, mob, attacker(mob), 50.0F)) continue; victims.m_128379_(key, true); target.m_5997_(velocity.f_82479_ * 2.0, 0.80, velocity.f_82481_ * 2.0); data.m_128405_("WarcuryRamHits", data.m_128451_("WarcuryRamHits") + 1); } data.m_128365_("WarcuryRamVictims", victims); if (tick % 2 == 0) ElderTerrain.eat(mob, mob.m_20182_().m_82520_(0.0, 3.0, 0.0).m_82549_(forward(mob).m_82490_(8.0)), 5.0, 64); } if (tick >= 40) { mob.m_20256_(Vec3.f_82478_); finish(mob); }
	}
	/**
	 * The wave starts 5 blocks above the mob at step 16. finish comes at step 48.
	 */
	private static void roar(Mob mob, ElderForm form, int tick) { freeze(mob); if (tick == 0) form.elderAnimation("dl_haki_roar"); if (tick == 16) { ConquerorWave.emit(mob, mob.m_20182_().m_82520_(0.0, 5.0, 0.0), 48.0F, 80.0F, 3.8F); mob.getPersistentData().m_128405_("WarcuryHakiRoars", mob.getPersistentData().m_128451_("WarcuryHakiRoars") + 1); } if (tick >= 48) finish(mob); }
	/**
	 * At step 8 the beam aims at the target's centre, or 80 blocks straight ahead if there is no
	 * target. It gets a unit direction.
	 */
	private static void marsBeam(Mob mob, ElderForm form, int tick) { freeze(mob); if (tick == 0) { if (mob.m_5448_() != null) face(mob, mob.m_5448_().m_20191_().m_82399_()); form.elderAnimation("dl_mouth_beam"); } if (tick == 8) { ServerLevel level = (ServerLevel) mob.m_9236_(); Vec3 start = mouth(mob), target = mob.m_5448_() != null ? mob.m_5448_().m_20191_().m_82399_() : start.m_82549_(forward(mob).m_82490_(80.0)); MarsMouthBeam beam = ElderRegistry.BEAM.get().m_20615_(level); beam.initialize(mob, target.m_82546_(start).m_82541_()); level.m_7967_(beam); mob.getPersistentData().m_128405_("MarsMouthBeams", mob.getPersistentData().m_128451_("MarsMouthBeams") + 1); } if (tick >= 49) finish(mob); }
	/**
	 * The box query is a cube, so the squared-distance check trims it to a sphere. Knockback is
	 * applied only when the hit succeeds.
	 */
	private static void area(Mob mob, Vec3 center, double radius, float damage, Vec3 knock) { for (LivingEntity target : mob.m_9236_().m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(radius), entity -> entity.m_6084_() && !ally(mob, entity))) { if (target.m_20191_().m_82399_().m_82557_(center) > radius * radius || !LegendDamage.hit(target, mob, attacker(mob), damage)) continue; target.m_5997_(knock.f_82479_, knock.f_82480_, knock.f_82481_); } }

	/**
	 * Surfacing any flagged mob that is not in an active burrow skill with its effect still on
	 * recovers from interrupted burrows. Worms chew ahead every other tick while they have a
	 * target or move faster than 0.1, and they push forward when they bump into a wall. A Warcury
	 * with a target is checked every 20 ticks. A missing WarcuryRoarReady reads as 0, so it can
	 * roar at once, and after that it waits 400 ticks.
	 */
	public static void passive(ElderLandEntity mob) { if (!mob.m_6084_()) return; CompoundTag data = mob.getPersistentData(); int current = (int) Math.round(data.m_128459_("skill")); if (data.m_128471_("ElderUnderground") && (current != 9140 || !mob.m_21023_(MinePieceBridge.effect("skill")))) surface(mob); if (mob.m_21525_()) return; if (mob.elderKind() == ElderForm.Kind.WORM && !data.m_128471_("ElderUnderground") && mob.f_19797_ % 2 == 0 && (mob.m_5448_() != null || mob.m_20184_().m_82556_() > 0.01)) { ElderTerrain.eat(mob, mouth(mob).m_82549_(forward(mob).m_82490_(1.8)), 4.5, 72); if (mob.f_19862_) mob.m_20256_(mob.m_20184_().m_82549_(forward(mob).m_82490_(0.25))); } if (mob.elderKind() == ElderForm.Kind.WARCURY && mob.m_5448_() != null && current == 0 && mob.f_19797_ % 20 == 0 && mob.m_9236_().m_46467_() >= data.m_128454_("WarcuryRoarReady") && !MinePieceBridge.busy(mob)) { data.m_128356_("WarcuryRoarReady", mob.m_9236_().m_46467_() + 400L); begin(mob, 9170); } }
}
