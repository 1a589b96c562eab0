/*
 * Drives a transformed combat form whose body is a GenieEntity101. The server marks the form with
 * FLAG in the player's persistent data, and timing, queue and impact state live in fields on the
 * avatar. Player input from cast, attack events and technique selection funnels into punch, which
 * validates a target, charges energy and starts a swing through begin. tickRig then advances the
 * running swing once per tick, calls impact when the impact frame is crossed, and can chain a
 * queued mode 1 follow-up. Rigs without a player owner instead chase and swing at their current
 * target, and publish sends changed form state to the player and to trackers.
 */
package com.obtevan.demoniclegends.update19841;

import com.obtevan.demoniclegends.FlameNetwork;
import com.obtevan.demoniclegends.FormSnapshot;
import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.ImpactExplosion;
import com.obtevan.demoniclegends.PlayerMorphs;
import com.obtevan.demoniclegends.gear5.GumGumBarrages;
import com.obtevan.demoniclegends.gear5.StandaloneGears;
import com.obtevan.demoniclegends.update19522.Combat19522;
import com.obtevan.demoniclegends.update19526.CombatHits19526;
import com.obtevan.demoniclegends.update19546.CombatTargets19546;
import com.obtevan.demoniclegends.update19831.EntityQueries90;
import com.obtevan.demoniclegends.update19843.GenieImpact103;
import com.obtevan.demoniclegends.update19848.GenieTimed108;
import com.obtevan.demoniclegends.update19852.GenieBlast112;
import com.obtevan.demoniclegends.update19852.GenieMove112;
import com.obtevan.demoniclegends.upgrade.Aim;
import com.obtevan.demoniclegends.upgrade.IcePrison;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;
import com.obtevan.demoniclegends.upgrade.ZoanForms;
import com.obtevan.demoniclegends.wind.WindSpace;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.SetStatusProcedure;
import net.mcreator.minepiece.procedures.UpdateSelectTechniqueProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class Genie101 {
	/**
	 * Form kind written into the published FruitForms.State; active compares against it when the
	 * level's f_46443_ flag is set.
	 */
	public static final int KIND = 14;
	/**
	 * Persistent-data key marking the form on the server; cleared by exit and on every login.
	 */
	public static final String FLAG = "LuffyGenie19841";

	private Genie101() {}

	/**
	 * With the level's f_46443_ flag set, this relies only on the synced form state; otherwise it
	 * needs both FLAG and GumGumBarrages.fruit.
	 */
	public static boolean active(Entity entity) {
		if (!(entity instanceof Player))
			return false;
		if (entity.m_9236_().f_46443_) {
			FruitForms.State state = FruitForms.state(entity);
			return state != null && state.kind() == KIND;
		}
		return entity.getPersistentData().m_128471_(FLAG) && GumGumBarrages.fruit(entity);
	}

	public static boolean input(Entity entity) {
		return GenieTimed108.transformInput(entity);
	}

	/**
	 * The morph is stopped before the flag is cleared, and the technique selection is refreshed
	 * afterwards.
	 */
	public static void exit(ServerPlayer player) {
		PlayerMorphs.stop(player);
		player.getPersistentData().m_128473_(FLAG);
		UpdateSelectTechniqueProcedure.execute(player.m_9236_(), player);
	}

	public static void stopped(ServerPlayer player) {
		GenieTimed108.stopped(player);
	}

	public static boolean cycle(Entity entity) {
		if (!active(entity))
			return false;
		if (entity instanceof ServerPlayer player) {
			MinepieceModVariables.PlayerVariables variables =
				player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
			// The delta is 0 when the capability is missing or noChangeTechnique is set, -1 when
			// m_6144_ is true, and +1 otherwise.
			FruitAbility.select(player, variables == null || variables.noChangeTechnique ? 0 : (player.m_6144_() ? -1 : 1));
		}
		return true;
	}

	public static boolean select(Entity entity, int ordinal) {
		if (!active(entity)) return false;
		// Passes the wanted slot floorMod(ordinal, 2) minus the current slot; ordinal 5 with slot
		// 0 selected passes 1, and ordinal -2 with slot 1 selected passes -1.
		if (entity instanceof ServerPlayer player) FruitAbility.select(player, Math.floorMod(ordinal, 2) - FruitAbility.selected(player));
		return true;
	}

	/**
	 * The owner, if any, gets the damage credit, the enemy checks and the aim origin; an unowned
	 * genie acts for itself.
	 */
	private static LivingEntity attacker(GenieEntity101 genie) {
		LivingEntity owner = ZoanForms.owner(genie);
		return owner == null ? genie : owner;
	}

	private static boolean disabled(LivingEntity entity) {
		return entity.m_21023_(MinepieceModMobEffects.STUN.get())
			|| entity instanceof Mob mob && Combat19522.disabled(mob);
	}

	/**
	 * Null, the genie itself and entities in another level are rejected before the
	 * CombatTargets19546 check runs against the attacker.
	 */
	private static boolean enemy(GenieEntity101 genie, LivingEntity entity) {
		return entity != null && entity != genie && entity.m_9236_() == genie.m_9236_()
			&& CombatTargets19546.enemy(attacker(genie), entity);
	}

	public static boolean castInput(Entity entity) {
		if (!(entity instanceof ServerPlayer player) || !active(player))
			return false;
		// Slot 1 ends the form; any other slot casts a non-attack punch, which needs a valid
		// target and costs energy.
		if (FruitAbility.selected(player) == 1) {
			exit(player);
		} else {
			punch(player, null, false);
		}
		return true;
	}

	private static boolean usable(ServerPlayer player) {
		return player.m_6084_() && !player.m_5833_() && !SeaWeakness.blocked(player) && !IcePrison.frozen(player) && !disabled(player);
	}

	public static boolean punch(ServerPlayer player, LivingEntity requested, boolean attack) {
		if (!active(player) || !(PlayerMorphs.avatar(player) instanceof GenieEntity101 genie) || !usable(player))
			return false;
		// A melee attack during a running mode 1 swing is only queued with its tick; tickRig
		// decides on the follow-up when the swing ends.
		if (attack && genie.side() != 0 && genie.mode() == 1) {
			genie.queued = true;
			genie.queuedAt = player.m_9236_().m_46467_();
			return true;
		}
		if (!ready(genie))
			return false;
		// A requested entity is used only if it is an enemy; otherwise Aim.target searches within
		// REACH + HEIGHT.
		LivingEntity target = enemy(genie, requested) ? requested : Aim.target(player, genie, GenieMotion101.REACH + GenieMotion101.HEIGHT, 4.0);
		// Drops any target whose box lies farther than REACH from the player, comparing squared
		// distances.
		if (target != null && (!enemy(genie, target) || WindSpace.nearest(target.m_20191_(), player.m_20182_()).m_82557_(player.m_20182_())
			> GenieMotion101.REACH * GenieMotion101.REACH))
			target = null;
		// Attack swings may hit empty air, but a cast needs a target.
		if (target == null && !attack) return false;
		// Energy is spent only after every check has passed, so a rejected cast costs nothing.
		if (!attack && !FruitAbility.spend(player, 120.0)) return false;
		genie.m_6710_(target);
		begin(genie, target, attack);
		if (!attack) FruitAbility.cooldown(player, 0);
		publish(player, genie);
		return true;
	}

	/**
	 * Ready means no swing is running (side 0) and the tick from m_46467_ has reached genie.ready.
	 */
	private static boolean ready(GenieEntity101 genie) {
		return genie.side() == 0 && genie.m_9236_().m_46467_() >= genie.ready;
	}

	private static void begin(GenieEntity101 genie, LivingEntity target) {
		begin(genie, target, false);
	}

	private static void begin(GenieEntity101 genie, LivingEntity target, boolean followUp) {
		LivingEntity owner = attacker(genie);
		float from = (float) GenieMotion101.stanceWeight(genie.side(), genie.age(), genie.mode(), genie.from());
		// With no target, the aim is at 0.65 × HEIGHT above the owner plus the m_20154_ vector
		// scaled to 8. With a target, it is the point of the target's box nearest a spot 1.5 above
		// the owner.
		genie.impact = target == null ? owner.m_20182_().m_82520_(0, GenieMotion101.HEIGHT * 0.65, 0).m_82549_(owner.m_20154_().m_82490_(8)) :
			WindSpace.nearest(target.m_20191_(), owner.m_20182_().m_82520_(0, 1.5, 0));
		Vec3 toward = genie.impact.m_82546_(owner.m_20182_());
		// Players keep their own m_146908_ yaw; for others atan2(-x, z) is used, so a target along
		// +z gives 0° and one along +x gives -90°.
		float yaw = (float) (owner instanceof Player ? owner.m_146908_() : Math.toDegrees(Math.atan2(-toward.f_82479_, toward.f_82481_)));
		// Swings alternate sides: -1 after a side 1 swing, otherwise 1. Follow-ups run as mode 1.
		genie.start(genie.lastSide == 1 ? -1 : 1, yaw, followUp ? 1 : 0, from);
		// Follow-ups lock the next swing for 18 ticks; other swings lock it for COOLDOWN.
		genie.ready = genie.m_9236_().m_46467_() + (followUp ? 18 : GenieMotion101.COOLDOWN);
		updateAim(genie);
	}

	// Converts the impact offset into the rig's local space, rotated by the slam yaw.
	private static void updateAim(GenieEntity101 genie) {
		if (genie.impact == null) return;
		LivingEntity owner = attacker(genie);
		Vec3 delta = genie.impact.m_82546_(owner.m_20182_());
		// Rotates by slamYaw and divides by SCALE/16. At yaw 90°, an offset of (1, 0, 0) gives
		// right 0 and forward -1, so the aim is (0, y/scale, 1/scale).
		double angle = Math.toRadians(genie.slamYaw()), scale = GenieMotion101.SCALE / 16.0;
		double right = delta.f_82479_ * Math.cos(angle) + delta.f_82481_ * Math.sin(angle);
		double forward = -delta.f_82479_ * Math.sin(angle) + delta.f_82481_ * Math.cos(angle);
		genie.aim(new GenieMotion101.V(right / scale, delta.f_82480_ / scale, -forward / scale));
	}

	public static boolean tickRig(Entity entity) {
		// This runs for every entity passed in, before the type check.
		GenieMove112.npcInput(entity);
		if (!(entity instanceof GenieEntity101 genie))
			return false;
		if (genie.m_9236_().f_46443_)
			return true;
		long tick = genie.m_9236_().m_46467_();
		// Guards against a rig being advanced twice within the same tick.
		if (tick == genie.lastTick)
			return true;
		genie.lastTick = tick;
		LivingEntity owner = attacker(genie);
		ServerPlayer player = owner instanceof ServerPlayer playerOwner ? playerOwner : null;
		// Losing StandaloneGears.five ends the whole form, not just the swing.
		if (player != null && !StandaloneGears.five(player)) {
			exit(player);
			return true;
		}
		// A dead genie or a dead, stunned, disabled, sea-weakened or frozen owner ends the current
		// swing at once.
		if (!genie.m_6084_() || !owner.m_6084_() || disabled(owner) || SeaWeakness.blocked(owner) || IcePrison.frozen(owner)) {
			genie.finish();
			if (player != null)
				publish(player, genie);
			return true;
		}
		if (genie.side() != 0) {
			int age = genie.age();
			if (age < 0) {
				genie.finish();
				if (player != null)
					publish(player, genie);
				return true;
			}
			// A swing's end may trigger a follow-up only for a mode 1 swing with a queued attack
			// no more than 24 ticks old: queued at 100, tick 124 qualifies but 125 does not. If
			// the follow-up punch fails, the state is published instead.
			if (age >= GenieMotion101.duration(genie.mode())) {
				boolean followUp = genie.mode() == 1 && genie.queued && tick >= genie.queuedAt && tick - genie.queuedAt <= 24L
					&& player != null;
				genie.recover();
				if (player != null) {
					if (followUp && punch(player, null, true))
						return true;
					publish(player, genie);
				}
				return true;
			}
			// Body and head yaw stay pinned to the slam direction for the whole swing.
			genie.f_20883_ = genie.f_20884_ = genie.slamYaw();
			genie.m_146922_(genie.slamYaw());
			updateAim(genie);
			// The impact fires only on the tick when age first crosses the impact frame; impacted
			// keeps it from firing twice.
			if (!genie.impacted && genie.lastAge < GenieMotion101.impact(genie.mode()) && age >= GenieMotion101.impact(genie.mode())) {
				genie.impacted = true;
				impact(genie);
			}
			genie.lastAge = age;
			// Periodic publishing every 4 age ticks; publish itself skips unchanged state.
			if (player != null && age % 4 == 0) publish(player, genie);
			return true;
		}
		// Player-owned rigs get no AI; everything below drives unowned genies.
		if (player != null)
			return true;
		LivingEntity target = genie.m_5448_();
		if (!enemy(genie, target)) {
			if (target != null)
				genie.m_6710_(null);
			return true;
		}
		if (genie.f_19797_ % 20 == 0) SetStatusProcedure.execute(genie, 25, 3, 10, 10);
		// Out of reach, the genie paths toward the target at speed 1.1, re-pathing every 10 ticks.
		if (WindSpace.nearest(target.m_20191_(), genie.m_20182_()).m_82557_(genie.m_20182_())
			> GenieMotion101.REACH * GenieMotion101.REACH) {
			if (genie.f_19797_ % 10 == 0) genie.m_21573_().m_5624_(target, 1.1);
			return true;
		}
		genie.m_21573_().m_26573_();
		// In reach, navigation stops and a mode 0 swing starts once ready and m_142582_ passes.
		if (ready(genie) && genie.m_142582_(target))
			begin(genie, target);
		return true;
	}

	private static void impact(GenieEntity101 genie) {
		// GenieBlast112 runs before the level and impact-point checks.
		GenieBlast112.impact(genie);
		if (!(genie.m_9236_() instanceof ServerLevel level) || genie.impact == null)
			return;
		LivingEntity owner = attacker(genie);
		Vec3 hit = genie.impact;
		boolean slam = genie.mode() == 1;
		// A mode 1 slam uses radius 2, at most 4 hits, 20 damage and a -0.2 vertical push. Other
		// swings use RADIUS, 16 hits, DAMAGE, -0.45 and an explosion.
		double radius = slam ? 2.0 : GenieMotion101.RADIUS;
		int hits = 0;
		for (LivingEntity victim : EntityQueries90.nearby(level, LivingEntity.class, new AABB(hit, hit).m_82400_(radius),
			entity -> enemy(genie, entity))) {
			if (hits >= (slam ? 4 : 16)) break;
			// The box query is coarse; this nearest-point test trims it to the true sphere, and
			// only successful hits count toward the cap.
			boolean inside = WindSpace.nearest(victim.m_20191_(), hit).m_82557_(hit) <= radius * radius;
			if (inside && owner.m_142582_(victim) && CombatHits19526.hit(owner, genie, victim, slam ? 20 : GenieMotion101.DAMAGE)) {
				hits++;
				victim.m_20256_(victim.m_20184_().m_82520_(0, slam ? -0.2 : -0.45, 0));
			}
		}
		if (!slam)
			ImpactExplosion.detonateBounded(level, owner, null, hit, 2.0f, 2.0f, true, false, 2.0f, 2.0f);
		// Non-slam swings always emit the effect; slams emit it only after hitting something.
		if (hits > 0 || !slam)
			GenieImpact103.emit(level, hit, owner.m_19879_());
	}

	public static void publish(ServerPlayer player, LivingEntity avatar) {
		if (!(avatar instanceof GenieEntity101 genie))
			return;
		CompoundTag form = FormSnapshot.capture(genie);
		FruitForms.State state = new FruitForms.State(player.m_19879_(), player.m_20148_(), KIND, genie.m_19879_(),
			GenieMotion101.WIDTH, GenieMotion101.HEIGHT, GenieMotion101.HEIGHT * 0.79f, GenieMotion101.HEIGHT * 1.8, form);
		// Equal state is not re-sent, so frequent calls cost no packets.
		if (state.equals(FruitForms.state(player)))
			return;
		FruitForms.apply(player, state);
		FlameNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), state);
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void attack(AttackEntityEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player) || !active(player))
			return;
		// The normal attack is cancelled even when punch then declines.
		event.setCanceled(true);
		punch(player, event.getTarget() instanceof LivingEntity target ? target : null, true);
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void login(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player)
			player.getPersistentData().m_128473_(FLAG);
	}

	@SubscribeEvent
	public static void death(LivingDeathEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player) || !active(player))
			return;
		exit(player);
	}
}
