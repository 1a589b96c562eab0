/*
 * Reads and writes a player's race and mink variant in the entity's persisted NBT sub-tag, and
 * answers derived questions such as giant size and night time.
 */
package com.obtevan.demoniclegends.races1960;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class RaceState {
	public static final String KEY = "NewEraRace1960"; private RaceState() {}
	/**
	 * Creates the persisted sub-tag on first access, so callers always get a compound they can
	 * write into.
	 */
	public static CompoundTag persistent(Entity entity) { var tag = entity.getPersistentData(); if (!tag.m_128441_(Player.PERSISTED_NBT_TAG)) tag.m_128365_(Player.PERSISTED_NBT_TAG, new CompoundTag()); return tag.m_128469_(Player.PERSISTED_NBT_TAG); }
	public static Optional<Race> chosen(Entity entity) { return Race.parse(persistent(entity).m_128461_(KEY)); }
	/**
	 * Falls back to HUMAN when no known race is stored, unlike chosen, which returns empty.
	 */
	public static Race get(Entity entity) { Race race = Race.find(persistent(entity).m_128461_(KEY)); return race == null ? Race.HUMAN : race; }
	/**
	 * The mink variant is set only once, from the UUID hash folded into 0 to 7, and kept on later
	 * calls.
	 */
	public static void set(Entity entity, Race race) { if (!persistent(entity).m_128461_(KEY).equals(race.id)) persistent(entity).m_128359_(KEY, race.id); if (race == Race.MINK && !persistent(entity).m_128441_("MinkVariant1970")) persistent(entity).m_128405_("MinkVariant1970", Math.floorMod(entity.m_20148_().hashCode(), 8)); }
	public static int variant(Entity entity) { return Math.floorMod(persistent(entity).m_128451_("MinkVariant1970"), 8); }
	/**
	 * Night is day time from 13000 up to but not including 23000 in each 24000-tick day; 37000
	 * folds to 13000 and counts.
	 */
	public static boolean night(Entity entity) { return entity.m_9236_().m_46468_() % 24000L >= 13000L && entity.m_9236_().m_46468_() % 24000L < 23000L; }
	public static void copy(Entity from, Entity to) { var race = chosen(from); if (race.isPresent()) { set(to, race.get()); if (persistent(from).m_128441_("MinkVariant1970")) persistent(to).m_128405_("MinkVariant1970", variant(from)); } }
	public static boolean giant(Entity entity) { return entity instanceof Player && get(entity) == Race.GIANT; }
}
