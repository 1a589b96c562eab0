/*
 * Shields every CharlosEntity from marine and pirate mobs and keeps mod mobs out of a fixed city
 * rectangle in the One Piece overworld. A mob counts as marine or pirate through persistent-data
 * flags or a registry path prefix, and the entity behind a damage source is resolved before that
 * test. The target, attack and hurt handlers run at HIGHEST priority and clear or cancel the
 * action. The finalize-spawn and join handlers drop minepiece, demoniclegends and neronaimu mobs
 * inside Rules79.city. Finalize-spawn also drops NativeHumans.Harald inside Rules79.elbaph.
 */
package com.obtevan.demoniclegends.update19820;

import com.obtevan.demoniclegends.combat19538.ManualLuffy19538;
import com.obtevan.demoniclegends.update19521.SpawnControl19521;
import com.obtevan.demoniclegends.update19817.world.WorldAtlas76;
import com.obtevan.demoniclegends.upgrade.NativeHumans;

import net.mcreator.minepiece.entity.CharlosEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class City79 {
	public static boolean noble(Entity entity) {
		return entity instanceof CharlosEntity;
	}

	/**
	 * Non-mobs never count. A mob counts when either persistent flag is set, or when its type's
	 * registry path starts with "marine" or "pirate", so a path such as marine_captain matches
	 * without any flag.
	 */
	public static boolean marineOrPirate(Entity entity) {
		if (!(entity instanceof Mob))
			return false;
		boolean marine = entity.getPersistentData().m_128471_("Marine");
		boolean pirate = entity.getPersistentData().m_128471_("Pirate");
		String key = EntityType.m_20613_(entity.m_6095_()).m_135815_();
		return marine || pirate || key.startsWith("marine") || key.startsWith("pirate");
	}

	/**
	 * Uses the source's first entity and falls back to the second when that is null. A projectile
	 * is then swapped for the entity it returns, when that is non-null, so ranged hits are tested
	 * against that entity rather than the projectile itself.
	 */
	private static Entity attacker(DamageSource source) {
		Entity entity = source.m_7639_();
		if (entity == null)
			entity = source.m_7640_();
		if (entity instanceof Projectile projectile && projectile.m_19749_() != null)
			entity = projectile.m_19749_();
		return entity;
	}

	/**
	 * Clearing the new target stops a marine or pirate mob from locking onto a noble; every other
	 * target change passes untouched.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void target(LivingChangeTargetEvent event) {
		if (noble(event.getNewTarget()) && marineOrPirate(event.getEntity()))
			event.setNewTarget(null);
	}

	/**
	 * Cancels the attack before any damage when a marine or pirate hits a noble, directly or
	 * through a projectile.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void hit(LivingAttackEvent event) {
		if (!noble(event.getEntity()) || !marineOrPirate(attacker(event.getSource())))
			return;
		event.setCanceled(true);
	}

	/**
	 * Repeats the same test on the later hurt event, so damage that reaches this stage is
	 * cancelled as well.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void hurt(LivingHurtEvent event) {
		if (!noble(event.getEntity()) || !marineOrPirate(attacker(event.getSource())))
			return;
		event.setCanceled(true);
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void generated(MobSpawnEvent.FinalizeSpawn event) {
		// Only natural and chunk-generation spawns are filtered; spawner, spawn-egg and command
		// spawns use other types and pass through.
		MobSpawnType type = event.getSpawnType();
		if (type != MobSpawnType.NATURAL && type != MobSpawnType.CHUNK_GENERATION)
			return;
		Mob mob = event.getEntity();
		if (!(mob.m_9236_() instanceof ServerLevel level) || !level.m_46472_().equals(Level.f_46428_) || !WorldAtlas76.onePiece(level))
			return;
		String namespace = EntityType.m_20613_(mob.m_6095_()).m_135827_();
		// Example: a minepiece mob finalizing at x=-62000, z=7000 is cancelled, while one at
		// x=-61968 is outside because the upper bound is exclusive.
		if (Rules79.city(mob.m_20185_(), mob.m_20189_()) && !noble(mob) && (namespace.equals("minepiece") || namespace.equals("demoniclegends") || namespace.equals("neronaimu")))
			event.setSpawnCancelled(true);
		if (mob instanceof NativeHumans.Harald && Rules79.elbaph(mob.m_20185_(), mob.m_20189_()))
			event.setSpawnCancelled(true);
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void spawn(EntityJoinLevelEvent event) {
		Entity entity = event.getEntity();
		// Join-time filter for any spawn type. Entities read back from saved chunks are skipped so
		// that existing mobs are not deleted on reload.
		if (event.loadedFromDisk() || !(event.getLevel() instanceof ServerLevel level) || !(entity instanceof Mob) || noble(entity) || !level.m_46472_().equals(Level.f_46428_) || !WorldAtlas76.onePiece(level))
			return;
		if (!Rules79.city(entity.m_20185_(), entity.m_20189_()))
			return;
		// Entities accepted by SpawnControl19521.avatar or ManualLuffy19538.manual are exempt
		// here, though generated has no such exemption.
		if (SpawnControl19521.avatar(entity) || ManualLuffy19538.manual(entity))
			return;
		String namespace = EntityType.m_20613_(entity.m_6095_()).m_135827_();
		// Cancelling the join event keeps the entity out of the level entirely.
		if (namespace.equals("minepiece") || namespace.equals("demoniclegends") || namespace.equals("neronaimu"))
			event.setCanceled(true);
	}

	private City79() {
	}
}
