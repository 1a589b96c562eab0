/*
 * Runs a two-technique fruit power with three forms (0 base, 1 and 2) for players and for mobs,
 * all on the server side. The current form is an integer kept in the entity's persistent data and
 * changed only through setForm, which swaps the coat, writes the value and syncs it out. Players
 * drive it through transform, press and cycle, and fruit-holding mobs through npc. The shared tick
 * then runs the delayed burst shots, the coat refresh and the trail. Cooldowns and timers are
 * game-time deadlines stored under per-entity keys, and death, login, logout and dimension change
 * all call reset, which returns the entity to form 0.
 */
package com.obtevan.demoniclegends.venom1980;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.combat19538.CombatAim19538;
import com.obtevan.demoniclegends.crewfruit19537.CrewFruitDamage19537;
import com.obtevan.demoniclegends.crewfruit19537.FruitScope19537;
import com.obtevan.demoniclegends.expansion.TransformationSeal;
import com.obtevan.demoniclegends.fenrir.FenrirDamage;
import com.obtevan.demoniclegends.fruits.CrewFruitCombat;
import com.obtevan.demoniclegends.update19546.NativePlayerPose19546;
import com.obtevan.demoniclegends.update1985.UpdateRules1985;
import com.obtevan.demoniclegends.update19871.Prison131;
import com.obtevan.demoniclegends.upgrade.IcePrison;
import com.obtevan.demoniclegends.upgrade.Possession;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;
import com.obtevan.neronaimu.MinePieceCombat;

import net.mcreator.minepiece.entity.Luffy1Entity;
import net.mcreator.minepiece.entity.Luffy2YearsLaterEntity;
import net.mcreator.minepiece.entity.LuffyEastBlueEntity;
import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.mcreator.minepiece.entity.MarshallDTeachEntity;
import net.mcreator.minepiece.entity.MarshallDTeachFourEmperorsEntity;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.AIActiveProcedure;
import net.mcreator.minepiece.procedures.AIDevilFruitUserProcedure;
import net.mcreator.minepiece.procedures.SetStatusProcedure;
import net.mcreator.minepiece.procedures.TechniqueDecideProcedure;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class VenomController {
	/**
	 * Persistent-data key for the form; form() clamps whatever is stored to the range 0..2.
	 */
	public static final String FORM = "VenomForm1980";
	/**
	 * Indexed by technique 0 or 1, the same index used for VenomRules.ENERGY and
	 * VenomRules.COOLDOWN.
	 */
	public static final String[] NAMES = {
			"Hydra Dragon Venom",
			"Chloro Ball"
	};

	/**
	 * MagellanEntity counts as a holder without any item check. A player is checked through the
	 * capability's PlayerDevilFruit, with a default stack when the capability is absent. Any other
	 * entity is checked through CrewFruitCombat.fruit.
	 */
	public static boolean fruit(Entity entity) {
		if (entity == null) return false;
		if (entity instanceof MagellanEntity) return true;
		ItemStack fruit = entity instanceof Player player ? player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).map(value -> value.PlayerDevilFruit).orElse(ItemStack.f_41583_)
				: CrewFruitCombat.fruit(entity);
		return fruit.m_150930_(VenomContent.FRUIT.get());
	}

	/**
	 * Needs the fruit plus a capability that has UseDevilAbilities set or skill slot 0 or 6. An
	 * entity without the capability yields false.
	 */
	public static boolean mode(Entity entity) {
		return fruit(entity) && entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
				.map(value -> value.UseDevilAbilities || value.PlayerSkill1 == 0 || value.PlayerSkill1 == 6).orElse(false);
	}

	/**
	 * Clamps the stored value, so a stored 5 reads as 2 and -1 reads as 0. A null entity reads as
	 * 0.
	 */
	public static int form(Entity entity) {
		return entity == null ? 0 : Math.max(0, Math.min(2, entity.getPersistentData().m_128451_(FORM)));
	}

	/**
	 * Maps the 1-based PlayerSelectNumber to a technique index: 1→0, 2→1, 3→0, 0→1. Without the
	 * capability the result is 0.
	 */
	public static int selected(Entity entity) {
		return entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
				.map(value -> Math.floorMod((int) value.PlayerSelectNumber - 1, 2)).orElse(0);
	}

	/**
	 * requested is 1-based and wraps, so 3 selects technique 0; technique+1 is passed back to the
	 * procedure as the slot number.
	 */
	public static boolean select(Entity entity, int requested) {
		if (!mode(entity)) return false;
		int technique = Math.floorMod(requested - 1, 2);
		TechniqueDecideProcedure.execute(entity, false, false, VenomRules.ENERGY[technique], technique + 1, NAMES[technique]);
		return true;
	}

	/**
	 * Sneaking steps backward. With only two techniques both directions reach the other one: from
	 * 0, floorMod(1,2) and floorMod(-1,2) both give 1, so select(2) runs. It still returns true
	 * when noChangeTechnique suppresses the change, so the input counts as handled.
	 */
	public static boolean cycle(Entity entity) {
		if (!mode(entity)) return false;
		MinepieceModVariables.PlayerVariables variables =
				entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		if (variables == null) return false;
		if (!variables.noChangeTechnique)
			select(entity, 1 + Math.floorMod(selected(entity) + (entity.m_20164_() ? -1 : 1), 2));
		return true;
	}

	/**
	 * True when any of the listed conditions holds: the two entity state checks, the stun effect,
	 * sea weakness, ice prison or the transformation seal.
	 */
	public static boolean blocked(LivingEntity entity) {
		return !entity.m_6084_() || entity.m_5833_()
				|| entity.m_21023_(MinepieceModMobEffects.STUN.get())
				|| SeaWeakness.blocked(entity) || IcePrison.frozen(entity)
				|| TransformationSeal.locked(entity);
	}

	/**
	 * Returns false only when the entity is not a server player holding the fruit. Every other
	 * path returns true, even when the transform is refused because the player is blocked, busy
	 * with a skill, possessed or still cooling down.
	 */
	public static boolean transform(Entity entity) {
		if (!(entity instanceof ServerPlayer player) || !fruit(player)) return false;
		if (blocked(player) || MinePieceCombat.skillActive(player) || Possession.session(player) != null) return true;
		long now = player.m_9236_().m_46467_();
		if (now < player.getPersistentData().m_128454_("VenomTransformReady1980")) return true;
		// VenomRules.next picks the target form from the current form and whether the player is
		// sneaking.
		int next = VenomRules.next(form(player), player.m_20164_());
		if (setForm(player, next)) {
			// The 20-tick cooldown is written only after a form change succeeds, so a failed
			// change can be retried on the next tick.
			player.getPersistentData().m_128356_("VenomTransformReady1980", now + 20);
			player.m_5661_(Component.m_237113_(next == 1 ? "Venom: Purple Venom Coating"
					: next == 2 ? "Venom: Venom Demon — Hell's Judgment" : "Venom: Return to Base")
					.m_130940_(ChatFormatting.WHITE).m_130940_(ChatFormatting.BOLD), false);
		}
		return true;
	}

	/**
	 * The request is clamped first, and asking for the current form succeeds at once without
	 * touching the coat. A positive form needs canCoat. The old coat is removed before the new
	 * value is written, and if spawning the new coat fails the form rolls back to 0. The return
	 * value compares the unclamped request, so asking for 3 leaves form 2 but returns false.
	 */
	public static boolean setForm(LivingEntity entity, int requested) {
		int form = Math.max(0, Math.min(2, requested));
		if (form(entity) == form) return true;
		if (form > 0 && !VenomEffect.canCoat(entity)) return false;
		VenomEffect.removeCoat(entity);
		entity.getPersistentData().m_128405_(FORM, form);
		if (form > 0 && !VenomEffect.spawn(entity, form, entity.m_20182_(), null, 1)) {
			entity.getPersistentData().m_128405_(FORM, 0);
			form = 0;
		}
		if (form == 2 && entity instanceof Player) VenomEffect.ensureRedOutline(entity);
		entity.m_6210_();
		// Runs on every path that changed the stored value, including the rollback, so clients see
		// the final form.
		VenomNetwork.sync(entity);
		return requested == form(entity);
	}

	/**
	 * VenomHeld1980 stops repeat casts while PRESS_Z stays set. The player tick clears the flag
	 * once PRESS_Z is off, so each press casts once.
	 */
	public static boolean press(Entity entity) {
		if (!(entity instanceof ServerPlayer player)) return false;
		if (!mode(player) || Possession.session(player) != null) return false;
		CompoundTag data = player.getPersistentData();
		if (data.m_128471_("VenomHeld1980") && data.m_128471_("PRESS_Z")) return true;
		data.m_128379_("VenomHeld1980", true);
		cast(player, selected(player), CombatAim19538.cursor(player, 32, 5).target());
		return true;
	}

	/**
	 * Only techniques 0 and 1 are accepted. Each has its own cooldown key, and VenomEffect.room
	 * needs 1 for technique 0 or 3 for technique 1. Energy is read before FruitAbility.spend so
	 * that a cast that fails to spawn can restore it; non-players spend nothing.
	 */
	public static boolean cast(LivingEntity entity, int requested, LivingEntity target) {
		if (!(entity.m_9236_() instanceof ServerLevel level)
				|| !fruit(entity) || blocked(entity) || requested < 0 || requested > 1
				|| MinePieceCombat.skillActive(entity))
			return false;
		long now = level.m_46467_();
		CompoundTag data = entity.getPersistentData();
		if (now < data.m_128454_(ready(requested)) || !VenomEffect.room(level, entity, requested == 0 ? 1 : 3))
			return false;
		double previous = entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
				.map(value -> value.PlayerEnergy).orElse(0.0);
		if (entity instanceof ServerPlayer player && !FruitAbility.spend(player, VenomRules.ENERGY[requested])) return false;
		boolean cast;
		// Technique 0 spawns kind 3 at the feet. Technique 1 spawns kind 5 at head height and
		// queues two more shots for tick to fire 5 ticks apart.
		if (requested == 0) {
			cast = VenomEffect.spawn(entity, 3, entity.m_20182_(), target, 1);
		} else {
			// The height is capped at 2.2: an eye height of 1.62 stays 1.62, while 5.25 becomes
			// 2.2.
			cast = VenomEffect.spawn(entity, 5, entity.m_20182_().m_82520_(0, Math.min(2.2D, entity.m_20192_()), 0), target, 1);
			if (cast) {
				data.m_128405_("VenomBurstRemaining1980", 2);
				data.m_128356_("VenomBurstNext1980", now + 5);
			}
		}
		if (!cast) {
			// Refund the energy spent on a cast that could not spawn
			if (entity instanceof ServerPlayer player) {
				player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
						.ifPresent(value -> {
							value.PlayerEnergy = previous;
							value.syncPlayerVariables(player);
						});
			}
			return false;
		}
		// The cooldown, the 50-tick decision delay used by npc and the 22-tick pose window used by
		// tick are set only after a successful spawn.
		data.m_128356_(ready(requested), now + VenomRules.COOLDOWN[requested]);
		data.m_128356_("VenomThink1980", now + 50);
		data.m_128356_("VenomPoseUntil1980", now + 22);
		if (entity instanceof ServerPlayer player) {
			NativePlayerPose19546.play(player, requested == 0 ? "both_arm_front" : "right_arm_front");
		} else if (entity instanceof MagellanEntity npc) {
			npc.setAnimationProcedure(requested == 0 ? "both_arm_front" : "right_arm_front");
			npc.setAnimation(requested == 0 ? "both_arm_front" : "right_arm_front");
		}
		entity.m_7292_(new MobEffectInstance(MinepieceModMobEffects.COOLDOWN_TIME.get(), 20, 0, false, false));
		return true;
	}

	/**
	 * The technique wraps, so -1 maps to key suffix _1 and 2 maps to _0.
	 */
	public static String ready(int technique) {
		return "VenomReady1980_" + Math.floorMod(technique, 2);
	}

	/**
	 * Excludes the owner itself and defers the side check to CombatAim19538.enemy after the
	 * target's own state checks.
	 */
	public static boolean enemy(LivingEntity owner, LivingEntity target) {
		return owner != target && target.m_6084_() && !target.m_5833_() && CombatAim19538.enemy(owner, target);
	}

	/**
	 * Checks, in order, the registry id through VenomRules.immuneName, a fixed list of entity
	 * classes, and then players whose skill slot is 604.
	 */
	public static boolean immune(LivingEntity entity) {
		ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
		if (key != null && VenomRules.immuneName(key.toString())) return true;
		if ((Object) entity instanceof Luffy1Entity
				|| (Object) entity instanceof LuffyEastBlueEntity
				|| (Object) entity instanceof Luffy2YearsLaterEntity
				|| entity instanceof LuffyWanoCountryEntity
				|| (Object) entity instanceof MarshallDTeachEntity
				|| (Object) entity instanceof MarshallDTeachFourEmperorsEntity)
			return true;
		return entity instanceof Player && entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
				.map(value -> value.PlayerSkill1 == 604).orElse(false);
	}

	/**
	 * The guard from enterDamage is always handed back to exitDamage in finally, and the crew
	 * scope is closed by try-with-resources, even if the hit throws.
	 */
	public static boolean hit(LivingEntity owner, LivingEntity target, float damage) {
		boolean guard = VenomJudgment1983.enterDamage();
		try (FruitScope19537.Scope ignored = CrewFruitDamage19537.open(owner, true)) {
			return FenrirDamage.hit(owner, target, damage, 100);
		} finally {
			VenomJudgment1983.exitDamage(guard);
		}
	}

	public static boolean poisonTick(LivingEntity owner, LivingEntity target) {
		// The damage comes from UpdateRules1985.venomDamage applied to the target's m_21233_ value
		// and is also passed as the final FenrirDamage argument, where hit passes 100.
		float damage = UpdateRules1985.venomDamage(target.m_21233_());
		boolean guard = VenomJudgment1983.enterDamage();
		try (FruitScope19537.Scope ignored = CrewFruitDamage19537.open(owner, true)) {
			return FenrirDamage.hit(owner, target, damage, damage);
		} finally {
			VenomJudgment1983.exitDamage(guard);
		}
	}

	/**
	 * Skipped for non-enemies and immune targets. The next damage time is set to now only when the
	 * poison effect is not already present, so reapplying it extends the duration without
	 * resetting the damage schedule.
	 */
	public static void poison(LivingEntity owner, LivingEntity target, int duration) {
		int ticks = duration;
		if (!enemy(owner, target) || immune(target)) return;
		CompoundTag data = target.getPersistentData();
		if (!target.m_21023_(VenomContent.POISON.get()))
			data.m_128356_("VenomNextDot1980", target.m_9236_().m_46467_());
		data.m_128362_("VenomSource1980", owner.m_20148_());
		data.m_128356_("VenomUntil1980", target.m_9236_().m_46467_() + ticks);
		try (FruitScope19537.Scope ignored = CrewFruitDamage19537.open(owner, true)) {
			// The amplifier is 1 when the owner is in form 2, otherwise 0; the effect is applied
			// inside the owner's crew damage scope.
			target.m_147207_(new MobEffectInstance(VenomContent.POISON.get(), ticks,
					form(owner) == 2 ? 1 : 0, false, true), owner);
		}
	}

	/**
	 * Every exit path calls Prison131.hunt. The VenomNpcTick1980 stamp makes the body run at most
	 * once per game tick for each mob.
	 */
	public static void npc(Mob mob) {
		if (mob.m_9236_().m_5776_() || !fruit(mob) || !mob.m_6084_()) {
			Prison131.hunt(mob);
			return;
		}
		long now = mob.m_9236_().m_46467_();
		CompoundTag data = mob.getPersistentData();
		if (data.m_128454_("VenomNpcTick1980") == now) {
			Prison131.hunt(mob);
			return;
		}
		data.m_128356_("VenomNpcTick1980", now);
		if (mob instanceof MagellanEntity) {
			// Refreshing a 100-tick effect every 40 ticks keeps it from lapsing between refreshes.
			if (mob.f_19797_ % 40 == 0)
				mob.m_7292_(new MobEffectInstance(MinepieceModMobEffects.DEVIL_FRUIT_USER.get(), 100, 0, false, false));
			AIActiveProcedure.execute(mob.m_9236_(), mob);
			AIDevilFruitUserProcedure.execute(mob);
			SetStatusProcedure.execute(mob, 18, 3, 5, 4);
		}
		LivingEntity target = mob.m_5448_();
		boolean combat = target != null && enemy(mob, target);
		if (combat) {
			data.m_128356_("VenomCombatUntil1980", now + 100);
			// At or below 40% of the m_21233_ value the mob goes to form 2, otherwise at least
			// form 1 while keeping a higher form. For example 30 of 100 gives 0.3, so form 2.
			int wanted = mob.m_21223_() / mob.m_21233_() <= 0.4 ? 2 : Math.max(1, form(mob));
			if (!blocked(mob)) setForm(mob, wanted);
			if (form(mob) == 2 && !blocked(mob)) VenomJudgment1983.request(mob);
			if (now >= data.m_128454_("VenomThink1980") && !blocked(mob)) {
				// Starts from a random technique and tries the other if the first cast fails. The
				// think delay resets whether or not either cast succeeded.
				int offset = mob.m_217043_().m_188503_(2);
				for (int i = 0; i < 2; i++)
					if (cast(mob, (offset + i) % 2, target)) break;
				data.m_128356_("VenomThink1980", now + 50);
			}
		} else if (mob instanceof MagellanEntity && mob.m_21223_() <= mob.m_21233_() * 0.4F) {
			if (!blocked(mob)) setForm(mob, 2);
		} else if (now >= data.m_128454_("VenomCombatUntil1980")) {
			setForm(mob, 0);
		}
		Prison131.hunt(mob);
	}

	/**
	 * Server only. A holder who loses the fruit or becomes blocked drops to form 0, and any
	 * pending burst shots are cleared.
	 */
	private static void tick(LivingEntity entity) {
		if (entity.m_9236_().m_5776_()) return;
		CompoundTag data = entity.getPersistentData();
		long now = entity.m_9236_().m_46467_();
		if (!fruit(entity) || blocked(entity)) {
			if (form(entity) > 0) {
				setForm(entity, 0);
				VenomEffect.cancel(entity);
			}
			data.m_128405_("VenomBurstRemaining1980", 0);
			return;
		}
		int remaining = data.m_128451_("VenomBurstRemaining1980");
		// Queued burst shots re-aim each time, at the mob's target or the player's cursor, and
		// call neither spend nor room.
		if (remaining > 0 && now >= data.m_128454_("VenomBurstNext1980")) {
			LivingEntity target = entity instanceof Mob mob ? mob.m_5448_()
					: CombatAim19538.cursor(entity, 32, 5).target();
			VenomEffect.spawn(entity, 5, entity.m_20182_().m_82520_(0, Math.min(2.2D, entity.m_20192_()), 0), target, 1);
			data.m_128405_("VenomBurstRemaining1980", remaining - 1);
			data.m_128356_("VenomBurstNext1980", now + 5);
		}
		// The >0 check skips entities whose pose key was already removed, so the reset runs once
		// per cast.
		if (entity instanceof MagellanEntity npc && data.m_128454_("VenomPoseUntil1980") > 0
				&& now >= data.m_128454_("VenomPoseUntil1980")) {
			npc.setAnimationProcedure("empty");
			npc.setAnimation("undefined");
			data.m_128473_("VenomPoseUntil1980");
		}
		if (form(entity) == 2 && entity instanceof Player && entity.f_19797_ % 20 == 0) VenomEffect.ensureRedOutline(entity);
		if (form(entity) <= 0) return;
		// Every 20 ticks a missing coat is spawned again at the current form.
		if (entity.f_19797_ % 20 == 0 && !VenomEffect.hasCoat(entity)) VenomEffect.spawn(entity, form(entity), entity.m_20182_(), null, 1);
		// The trail is checked at most every 6 ticks. It drops a pool only on the first pass or
		// after moving at least √0.65 ≈ 0.81 blocks horizontally; form 2 adds a burst.
		if (now < data.m_128454_("VenomTrailReady1980")) return;
		double dx = entity.m_20185_() - data.m_128459_("VenomTrailX1980");
		double dz = entity.m_20189_() - data.m_128459_("VenomTrailZ1980");
		if (!data.m_128441_("VenomTrailX1980") || dx * dx + dz * dz >= 0.65D) {
			VenomEffect.pool(entity, entity.m_20182_(), 1.7D);
			if (form(entity) == 2) VenomEffect.burst(entity, entity.m_20182_(), 5);
			data.m_128347_("VenomTrailX1980", entity.m_20185_());
			data.m_128347_("VenomTrailZ1980", entity.m_20189_());
		}
		data.m_128356_("VenomTrailReady1980", now + 6);
	}

	@SubscribeEvent
	public static void player(TickEvent.PlayerTickEvent event) {
		// Runs only on the server at the END phase, once per player tick.
		if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
		if (!player.getPersistentData().m_128471_("PRESS_Z")) player.getPersistentData().m_128473_("VenomHeld1980");
		tick(player);
		if (!mode(player)) return;
		player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(value -> {
			// Switches UseDevilAbilities on for skill slots 0 and 6 and syncs only when the flag
			// actually changes.
			if ((value.PlayerSkill1 == 0 || value.PlayerSkill1 == 6) && !value.UseDevilAbilities) {
				value.UseDevilAbilities = true;
				value.syncPlayerVariables(player);
			}
			// Numbers of 20000 or more are left alone. Values outside 1..2 are corrected at once,
			// and valid ones are reselected every 40 ticks.
			if (value.PlayerSelectNumber < 20000 && (value.PlayerSelectNumber < 1
					|| value.PlayerSelectNumber > 2 || player.f_19797_ % 40 == 0))
				select(player, selected(player) + 1);
		});
	}

	@SubscribeEvent
	public static void living(LivingEvent.LivingTickEvent event) {
		LivingEntity entity = event.getEntity();
		// Players are skipped because the player tick handler already runs tick for them. Here npc
		// runs for fruit-holding mobs other than MagellanEntity.
		if (entity instanceof Player) return;
		tick(entity);
		if (entity instanceof Mob mob && !(mob instanceof MagellanEntity) && fruit(mob)) npc(mob);
	}

	/**
	 * Runs at lowest priority so it sees sizes set by other handlers. MagellanEntity gets a fixed
	 * size; form 2 raises width, height and eye height to at least 7.2, 12 and 7.8 while keeping
	 * larger values.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void size(EntityEvent.Size event) {
		if (event.getEntity() instanceof MagellanEntity) {
			event.setNewSize(EntityDimensions.m_20395_(2.5F, 6F));
			event.setNewEyeHeight(5.25F);
		}
		if (form(event.getEntity()) == 2) {
			event.setNewSize(EntityDimensions.m_20395_(Math.max(7.2F, event.getNewSize().f_20377_),
					Math.max(12.0F, event.getNewSize().f_20378_)));
			event.setNewEyeHeight(Math.max(7.8F, event.getNewEyeHeight()));
		}
		Prison131.size(event);
	}

	/**
	 * The venom poison is explicitly allowed or denied by immune, whatever other handlers decided.
	 */
	@SubscribeEvent
	public static void applicable(MobEffectEvent.Applicable event) {
		if (event.getEffectInstance().m_19544_() == VenomContent.POISON.get())
			event.setResult(immune(event.getEntity()) ? Event.Result.DENY : Event.Result.ALLOW);
	}

	/**
	 * Server only. Effects are cancelled and the burst and held flags cleared before the form
	 * returns to 0.
	 */
	private static void reset(LivingEntity entity) {
		if (entity.m_9236_().m_5776_()) return;
		VenomEffect.cancel(entity);
		entity.getPersistentData().m_128405_("VenomBurstRemaining1980", 0);
		entity.getPersistentData().m_128473_("VenomHeld1980");
		setForm(entity, 0);
	}

	@SubscribeEvent
	public static void died(LivingDeathEvent event) {
		reset(event.getEntity());
	}

	@SubscribeEvent
	public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
		reset(event.getEntity());
	}

	@SubscribeEvent
	public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
		reset(event.getEntity());
	}

	@SubscribeEvent
	public static void login(PlayerEvent.PlayerLoggedInEvent event) {
		reset(event.getEntity());
	}

	/**
	 * Sends the venom state of a living entity to a player who starts tracking it.
	 */
	@SubscribeEvent
	public static void tracking(PlayerEvent.StartTracking event) {
		if (event.getEntity() instanceof ServerPlayer player && event.getTarget() instanceof LivingEntity living)
			VenomNetwork.to(player, living);
	}

	@SubscribeEvent
	public static void unload(LevelEvent.Unload event) {
		// VenomEffect.unload gets only server levels.
		if (event.getLevel() instanceof ServerLevel level) VenomEffect.unload(level);
	}

	@SubscribeEvent
	public static void stop(ServerStoppedEvent event) {
		VenomEffect.shutdown();
	}
}
