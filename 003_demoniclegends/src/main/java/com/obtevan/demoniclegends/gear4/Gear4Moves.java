/*
 * Runs the imported Gear4 moves one game tick at a time for the Wano-country Luffy and for Joyboy.
 * Each tick method stores the world game time in persistent data so a move advances at most once
 * per game tick. It then raises a per-move age and ends the move when the target is missing or
 * dead. Age 1 starts an animation and age 6 spawns the mode's projectile or runs leap. Mode 33
 * keeps spawning pairs of KongFistEntity, and the move finishes once age reaches the length from
 * ElbaphGear4 or JoyboyCombatPolicy.
 */
package com.obtevan.demoniclegends.gear4;

import com.obtevan.demoniclegends.gear4.entity.BlackMambaEntity;
import com.obtevan.demoniclegends.gear4.entity.JetCulverinEntity;
import com.obtevan.demoniclegends.gear4.entity.KongFistEntity;
import com.obtevan.demoniclegends.gear4.entity.KongGunEntity;
import com.obtevan.demoniclegends.gear4.entity.PythonEntity;
import com.obtevan.demoniclegends.joyboy.JoyboyCombat;
import com.obtevan.demoniclegends.joyboy.JoyboyCombatPolicy;
import com.obtevan.demoniclegends.joyboy.JoyboyEntity;
import com.obtevan.demoniclegends.performance.CosmeticParticles;
import com.obtevan.demoniclegends.upgrade.ElbaphLuffyEntity;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.procedures.LogicAttackProcedure;
import net.mcreator.minepiece.procedures.PlayAnimationProcedure;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public final class Gear4Moves {
	public static void tick(ElbaphLuffyEntity entity, int mode) { tick((LuffyWanoCountryEntity) entity, mode); }

	public static void tick(LuffyWanoCountryEntity entity, int mode) {
		// A ServerLevel is needed because entities are spawned into it. The method also skips when
		// ElbaphGear4.form reports 0.
		if (!(entity.m_9236_() instanceof ServerLevel world) || ElbaphGear4.form(entity) == 0) return;
		CompoundTag data = entity.getPersistentData();
		long time = world.m_46467_();
		// A second call within the same game tick returns here. The presence check keeps a missing
		// key, which reads as 0, from matching game time 0.
		if (data.m_128441_("ElbaphImportedMoveTick160") && data.m_128454_("ElbaphImportedMoveTick160") == time) return;
		data.m_128356_("ElbaphImportedMoveTick160", time);
		int age = data.m_128451_("ElbaphImportedMoveAge160") + 1;
		data.m_128405_("ElbaphImportedMoveAge160", age);
		LivingEntity target = entity.m_5448_();
		// A lost target ends the move through ElbaphGear4.finish, which passes it to
		// StandaloneGears.finish.
		if (target == null || !target.m_6084_()) { ElbaphGear4.finish(entity); return; }
		if (age == 1) {
			// Modes 33 and 36 use the gatling animation and all other modes use the pistol one.
			String animation = mode == 33 || mode == 36 ? "punch_gomu_gatling2" : "punch_gomu_pistol2";
			entity.setAnimation(animation);
			entity.setAnimationProcedure(animation);
		}
		// Age 6 is the single spawn point for modes 32, 34, 35 and 36, and for the leap of mode
		// 37. Each spawned entity gets this caster as its owner before it joins the world. Mode 33
		// is handled below.
		if (age == 6) switch (mode) {
			case 32 -> { KongGunEntity cannon = Gear4Registry.KONG_GUN.get().m_20615_(world); if (cannon != null) { cannon.setOwner(entity); world.m_7967_(cannon); } }
			case 34 -> { PythonEntity python = Gear4Registry.PYTHON.get().m_20615_(world); if (python != null) { python.setOwner(entity); world.m_7967_(python); } }
			case 35 -> { JetCulverinEntity jet = Gear4Registry.JET_CULVERIN.get().m_20615_(world); if (jet != null) { jet.setOwner(entity); world.m_7967_(jet); } }
			case 36 -> { BlackMambaEntity mamba = Gear4Registry.BLACK_MAMBA.get().m_20615_(world); if (mamba != null) { mamba.setOwner(entity); world.m_7967_(mamba); } }
			case 37 -> leap(entity, world);
		}
		// Mode 33 fires a pair every 6 ticks for ages 6 to 72, which makes 12 pairs. Sockets cycle
		// 0 to 2 for the right arm and 3 to 5 for the left; at age 18, (18-6)/6%3 is 2, giving
		// sockets 2 and 5.
		if (mode == 33 && age >= 6 && age < 78 && (age - 6) % 6 == 0) for (int side = 0; side < 2; side++) {
			KongFistEntity fist = Gear4Registry.KONG_FIST.get().m_20615_(world);
			if (fist != null) { fist.setOwner(entity); fist.setLeftArm(side == 1); fist.setSocketIndex((age - 6) / 6 % 3 + side * 3); world.m_7967_(fist); }
		}
		// With mode 33's length of 84, the move ends 12 ticks after its last pair.
		if (age >= ElbaphGear4.length(mode)) ElbaphGear4.finish(entity);
	}

	public static void tick(JoyboyEntity entity, int mode) {
		if (!(entity.m_9236_() instanceof ServerLevel world)) return;
		CompoundTag data = entity.getPersistentData();
		// Same once-per-game-tick guard as the Luffy path, using Joyboy's own key.
		if (data.m_128454_("JoyboyImportedMoveTick151") == world.m_46467_()) return;
		data.m_128356_("JoyboyImportedMoveTick151", world.m_46467_());
		// The age is stored as a double under cnt1 and read back as an int.
		int age = (int) data.m_128459_("cnt1") + 1;
		data.m_128347_("cnt1", age);
		if (entity.m_5448_() == null || !entity.m_5448_().m_6084_()) { JoyboyCombat.finish(entity); return; }
		// Mode 37 plays no start animation here. Other modes set ANIMATION_1 to -7, and
		// ANIMATION_2 to 3 for modes 33 and 36 or 1 otherwise, before PlayAnimationProcedure runs.
		if (age == 1 && mode != 37) {
			entity.m_21051_(MinepieceModAttributes.ANIMATION_1.get()).m_22100_(-7);
			entity.m_21051_(MinepieceModAttributes.ANIMATION_2.get()).m_22100_(mode == 33 || mode == 36 ? 3 : 1);
			PlayAnimationProcedure.execute(world, entity);
		}
		if (age == 6) switch (mode) {
			case 32 -> { KongGunEntity cannon = Gear4Registry.KONG_GUN.get().m_20615_(world); if (cannon != null) { cannon.setOwner(entity); world.m_7967_(cannon); } }
			case 34 -> { PythonEntity python = Gear4Registry.PYTHON.get().m_20615_(world); if (python != null) { python.setOwner(entity); world.m_7967_(python); } }
			case 35 -> { JetCulverinEntity jet = Gear4Registry.JET_CULVERIN.get().m_20615_(world); if (jet != null) { jet.setOwner(entity); world.m_7967_(jet); } }
			case 36 -> { BlackMambaEntity mamba = Gear4Registry.BLACK_MAMBA.get().m_20615_(world); if (mamba != null) { mamba.setOwner(entity); world.m_7967_(mamba); } }
			case 37 -> leap(entity, world);
		}
		// For Joyboy, mode 33 spawns a pair on every tick from age 6 to 205. The socket is
		// (age-6)%3, plus 3 for the left arm, so age 10 gives sockets 1 and 4.
		if (mode == 33 && age >= 6 && age < 206) for (int side = 0; side < 2; side++) {
			KongFistEntity fist = Gear4Registry.KONG_FIST.get().m_20615_(world);
			if (fist != null) { fist.setOwner(entity); fist.setLeftArm(side == 1); fist.setSocketIndex((age - 6) % 3 + side * 3); world.m_7967_(fist); }
		}
		// The end age comes from JoyboyCombatPolicy, not from ElbaphGear4.length.
		if (age >= JoyboyCombatPolicy.moveLength(mode)) JoyboyCombat.finish(entity);
	}

	/**
	 * Launches the caster along its facing direction, then knocks back and damages the living
	 * entities near its bounding box.
	 */
	private static void leap(Mob entity, ServerLevel world) {
		LivingEntity target = entity.m_5448_();
		if (target == null) return;
		Vec3 look = entity.m_20154_();
		// Speed is one seventh of the distance to the target, clamped to 1.2 to 3.8; a target 14
		// blocks away gives 2.0.
		double distance = Math.min(3.8D, Math.max(1.2D, Math.sqrt(entity.m_20280_(target)) / 7.0D));
		// The vertical speed is at least 1.2, so the leap always rises.
		entity.m_20256_(new Vec3(look.f_82479_ * distance, Math.max(look.f_82480_ * distance, 1.2D), look.f_82481_ * distance));
		entity.f_19864_ = true; entity.f_19789_ = 0.0F;
		CosmeticParticles.send(world, ParticleTypes.f_123796_, entity.m_20185_(), entity.m_20186_() + 0.2D, entity.m_20189_(), 30, 1.5D, 0.3D, 1.5D, 0.15D);
		for (LivingEntity nearby : world.m_45976_(LivingEntity.class, entity.m_20191_().m_82377_(6.0D, 2.0D, 6.0D))) {
			// Skips the caster itself, dead entities and any entity that LogicAttackProcedure
			// rejects.
			if (nearby == entity || !nearby.m_6084_() || !LogicAttackProcedure.execute(world, entity, nearby)) continue;
			double dx = nearby.m_20185_() - entity.m_20185_(); double dz = nearby.m_20189_() - entity.m_20189_();
			// Push falls off linearly with horizontal range, from 1.4 at the centre to 0 at 6
			// blocks, so 3 blocks gives 0.7. The 0.01 floor avoids dividing by zero for an entity
			// straight above or below.
			double range = Math.max(0.01D, Math.hypot(dx, dz)); double push = 1.4D * Math.max(0.0D, 1.0D - range / 6.0D);
			nearby.m_20256_(new Vec3(dx / range * push, 0.55D, dz / range * push));
			// Each accepted entity gets a fixed upward speed of 0.55 and takes 20 damage from a
			// source built from the caster.
			nearby.f_19864_ = true; nearby.m_6469_(world.m_269111_().m_269333_(entity), 20.0F);
		}
	}

	private Gear4Moves() {}
}
