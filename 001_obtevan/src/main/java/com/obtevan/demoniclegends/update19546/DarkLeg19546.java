/*
 * Runs a timed kick for players and mobs. start aims or checks the target, then begin stores a
 * Kick in ACTIVE under the attacker's UUID and writes the cast and cooldown deadlines into
 * persistent data. The living-tick handler lands the hit when the kick is exactly 8 ticks old.
 * Until 52 ticks it ends the kick through finish if the attacker died, changed level, or is
 * frozen, blocked or stunned. The server-tick sweep and the logout, dimension, death and stop
 * handlers drop leftover entries.
 */
package com.obtevan.demoniclegends.update19546;

import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.combat19538.CombatAim19538;
import com.obtevan.demoniclegends.update19522.Combat19522;
import com.obtevan.demoniclegends.update19526.CombatHits19526;
import com.obtevan.demoniclegends.update19526.Swords19526;
import com.obtevan.demoniclegends.update19528.CombatPolicy19528;
import com.obtevan.demoniclegends.update19528.UpdateNetwork19528;
import com.obtevan.demoniclegends.upgrade.IcePrison;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Melee kick that hits the stored target 8 ticks after the cast starts, after server-side
 * range, line-of-sight and status checks.
 */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class DarkLeg19546 {
	/**
	 * level and start tie the kick to one level's game clock; target is null when the cast began
	 * with nothing aimed at.
	 */
	private record Kick(ServerLevel level, long start, UUID target) {}

	/**
	 * Keyed by attacker UUID, so a new cast by the same attacker replaces its earlier kick.
	 */
	private static final Map<UUID, Kick> ACTIVE = new HashMap<>();

	private DarkLeg19546() {
	}

	public static void start(ServerPlayer attacker) {
		CombatAim19538.Aim aim = CombatAim19538.cursor(attacker, 20.0D, 3.0D);
		LivingEntity target = aim.target();

		// 400 is 20 squared, matching the 20-block reach given to cursor; only a target within it
		// makes the player blink toward the aimed point.
		if (target != null && CombatAim19538.distanceSq(target.m_20191_(), attacker.m_20182_()) <= 400.0D) {
			CombatAim19538.blink(attacker, target, aim.point(), 20.0D, false);
		}

		// begin runs even with no target, so a miss still starts the cast, cooldown and animation.
		begin(attacker, target);
		NativePlayerPose19546.play(attacker, "kick_right");
		// 52 matches the cast length set in begin; finish sends 9 with 1 when the kick ends.
		UpdateNetwork19528.cast(attacker, 9, 52);
	}

	public static void start(Mob attacker, LivingEntity target) {
		// Mobs start only against an enemy and when m_20280_ gives at most 36; otherwise nothing
		// is recorded and no cooldown is set.
		if (!CombatAim19538.enemy(attacker, target) || attacker.m_20280_(target) > 36.0D) {
			return;
		}

		MinePieceBridge.clearAction(attacker);
		attacker.m_21573_().m_26573_();
		Combat19522.face(attacker, target);
		begin(attacker, target);
		Swords19526.pose(attacker, "newera_dark_leg");
	}

	private static void begin(LivingEntity attacker, LivingEntity target) {
		// Only server levels keep kicks; on a client level nothing is stored or written.
		if (!(attacker.m_9236_() instanceof ServerLevel level)) {
			return;
		}

		long now = level.m_46467_();
		ACTIVE.put(attacker.m_20148_(), new Kick(level, now, target == null ? null : target.m_20148_()));
		// A cast at tick 1000 gives SwordCastUntil19526 = 1052 and SwordReady19526 = 1172, i.e. a
		// 120-tick cooldown after the cast.
		attacker.getPersistentData().m_128356_("SwordCastUntil19526", now + 52L);
		attacker.getPersistentData().m_128356_("SwordReady19526", now + 52L + 120L);
	}

	private static void finish(LivingEntity attacker) {
		// The early return keeps deaths and logouts of attackers with no kick from touching their
		// cast flag or pose.
		if (ACTIVE.remove(attacker.m_20148_()) == null) {
			return;
		}

		attacker.getPersistentData().m_128356_("SwordCastUntil19526", 0L);

		if (attacker instanceof Mob mob) {
			Swords19526.pose(mob, "empty");
		} else if (attacker instanceof ServerPlayer player) {
			UpdateNetwork19528.cast(player, 9, 1);
		}
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void tick(LivingEvent.LivingTickEvent event) {
		LivingEntity attacker = event.getEntity();

		// Client copies of the attacker are ticked too; only server-side levels hold kicks.
		if (!(attacker.m_9236_() instanceof ServerLevel)) {
			return;
		}

		Kick kick = ACTIVE.get(attacker.m_20148_());

		if (kick == null) {
			return;
		}

		long age = attacker.m_9236_().m_46467_() - kick.start();

		// An age outside 0 to 51 covers a clock that went back or a kick past its window; any of
		// these ends the kick before the hit can land.
		if (!attacker.m_6084_() || attacker.m_9236_() != kick.level() || age < 0L || age >= 52L
				|| IcePrison.frozen(attacker) || SeaWeakness.blocked(attacker)
				|| attacker.m_21023_(MinepieceModMobEffects.STUN.get())) {
			finish(attacker);

			return;
		}

		// Stopping navigation every tick holds a mob in place for the whole cast.
		if (attacker instanceof Mob mob) {
			mob.m_21573_().m_26573_();
		}

		// The hit happens on one tick only: a kick started at 1000 strikes at 1008, and one ended
		// earlier never hits.
		if (age != 8L) {
			return;
		}

		// The target is looked up by UUID in the kick's own level, so a despawned or non-living
		// entity yields null.
		LivingEntity target = kick.target() != null
				&& kick.level().m_8791_(kick.target()) instanceof LivingEntity living
						? living
						: null;

		// 25 is 5 squared. Damage is 8 instead of 32 when evade returns true; knockback and sound
		// follow only when hit reports success.
		if (CombatAim19538.enemy(attacker, target)
				&& CombatAim19538.distanceSq(target.m_20191_(), attacker.m_20182_()) <= 25.0D
				&& attacker.m_142582_(target)
				&& CombatHits19526.hit(attacker, attacker, target,
						CombatPolicy19528.evade(target, attacker, false) ? 8.0F : 32.0F)) {
			// Y is zeroed before normalizing, so the push is horizontal; 1.7 of it plus 0.45
			// upward is added to the target's current motion.
			Vec3 push = target.m_20182_().m_82546_(attacker.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D)
					.m_82541_();
			target.m_20256_(target.m_20184_().m_82549_(push.m_82490_(1.7D)).m_82520_(0.0D, 0.45D, 0.0D));
			target.f_19812_ = true;
			SoundEvent sound = ForgeRegistries.SOUND_EVENTS
					.getValue(new ResourceLocation("minecraft", "entity.player.attack.knockback"));

			// A missing registry entry leaves the kick landing without sound.
			if (sound != null) {
				kick.level().m_5594_(null, target.m_20183_(), sound, SoundSource.PLAYERS, 1.2F, 0.8F);
			}
		}
	}

	@SubscribeEvent
	public static void stale(TickEvent.ServerTickEvent event) {
		if (event.phase == TickEvent.Phase.END) {
			// Drops kicks older than 54 ticks, two past the cast, and kicks whose attacker is no
			// longer found in its level.
			ACTIVE.entrySet().removeIf(entry -> {
				Kick kick = entry.getValue();
				return kick.level().m_46467_() - kick.start() > 54L
						|| kick.level().m_8791_(entry.getKey()) == null;
			});
		}
	}

	@SubscribeEvent
	public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
		finish(event.getEntity());
	}

	@SubscribeEvent
	public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
		finish(event.getEntity());
	}

	@SubscribeEvent
	public static void death(LivingDeathEvent event) {
		finish(event.getEntity());
	}

	@SubscribeEvent
	public static void stop(ServerStoppedEvent event) {
		// Empties the map so no stored ServerLevel outlives the server.
		ACTIVE.clear();
	}
}
