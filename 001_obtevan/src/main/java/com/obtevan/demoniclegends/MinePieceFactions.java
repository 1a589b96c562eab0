/*
 * Sorts an entity into one of five factions using three kinds of evidence. The first is keys on
 * the entity, checked by marked. The second is entity-type tags in the demoniclegends namespace,
 * checked by tagged. The third is the entity's simple class name in fixed name sets, counted only
 * when the class sits in the net.mcreator.minepiece.entity package. Faction.of tests the factions
 * in a fixed order and returns at the first hit, and government and rebel fold that answer into
 * two sides. Nothing is cached, so each call recomputes from the entity's current data, tags and
 * class.
 */
package com.obtevan.demoniclegends;

import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public final class MinePieceFactions {
	public enum Faction {UNKNOWN, MARINE, GOVERNMENT, PIRATE, REVOLUTIONARY}

	/**
	 * Every name in WORLD_GOVERNMENT also appears here, yet those classes never resolve to MARINE
	 * because of() tests the government set first.
	 */
	private static final Set<String> MARINES = Set.of("AkainuEntity", "AkainuFleetAdmiraEntity", "AokijiEntity", "BluegrassEntity", "BluenoCP9Entity", "CharlosEntity", "Coby2Entity", "CobyEntity", "DobermanEntity", "DollEntity", "EthanbaronVNusjuroEntity", "FujitoraEntity", "FullbodyEntity", "GunkoEntity", "Helmeppo2Entity", "HelmeppoEntity", "ImuEntity", "JabraCP9Entity", "JangoMarineEntity", "KakuCP0Entity", "KakuCP9Entity", "KalifaCP9Entity", "KizaruEntity", "LilithEntity", "LucciCP0Entity", "LucciCP9Entity", "MarineEntity", "MomongaEntity", "MonkeyDGarp2Entity", "MonkeyDGarpEntity", "MorganEntity", "NeroEntity", "PacifistaEntity", "RedKingEntity", "RyokugyuEntity", "SBearEntity", "SHawkEntity", "SSharkEntity", "SSnakeEntity", "SengokuEntity", "SentomaruEntity", "ShamrockEntity", "ShanksKnightsofGodEntity", "Smoker2YearsEntity", "SmokerEntity", "StainlessEntity", "StussyEntity", "Tashigi2YearsEntity", "TashigiEntity", "YamakajiEntity", "ZephyrEntity");
	/**
	 * This set counts only when the entity is not marked "Marine", so a mark can move a listed
	 * pirate class to the marine side.
	 */
	private static final Set<String> PIRATES = Set.of("Ace1Entity", "Alvida2Entity", "AlvidaEntity", "ArlongEntity", "AtmosEntity", "BellamyGrandLineEntity", "BellamyNewWorldEntity", "BennBeckman2Entity", "BennBeckmanEntity", "BepoEntity", "BlenheimEntity", "BoaHancockEntity", "BonkPunch2Entity", "BonkPunchEntity", "BramenkoEntity", "BrogyEntity", "BrookEntity", "BuchiEntity", "BuggyEntity", "BuildingSnake2Entity", "BuildingSnakeEntity", "CabajiEntity", "CharlotteCrackerEntity", "CharlotteKatakuriEntity", "CharlotteLinlinEntity", "CharlotteLinlinWanoCountryEntity", "CharlottePerosperoEntity", "CharlotteSnackEntity", "ChinjaoEntity", "ChuEntity", "CrocodileCrossGuildEntity", "CrocodileEntity", "CurielEntity", "DorryEntity", "DrIndigoEntity", "EdwardNewgateEntity", "EdwardNewgateHeydayEntity", "FossaEntity", "FoxyEntity", "Franky2YearsLaterEntity", "FrankyEntity", "Gab2Entity", "GabEntity", "GeckoMoriaEntity", "GinEntity", "GolDRogerEntity", "HarutaEntity", "HatchanEntity", "HodyJonesEntity", "Hongo2Entity", "HongoEntity", "IzoEntity", "JackEntity", "JangoEntity", "JesusBurgess2Entity", "JesusBurgessEntity", "JinbeEntity", "JozuEntity", "KaidouEntity", "KillerEntity", "KillerWhaleEntity", "KingEntity", "KingdewEntity", "KouzukiOdenEntity", "KriegEntity", "KumacyEntity", "KuroEntity", "KuroobiEntity", "KuzanEntity", "LimeJuice2Entity", "LimeJuiceEntity", "LuckyRoux2Entity", "LuckyRouxEntity", "Luffy1Entity", "Luffy2YearsLaterEntity", "LuffyEastBlueEntity", "LuffyWanoCountryEntity", "MarcoEntity", "MarshallDTeachEntity", "MarshallDTeachFourEmperorsEntity", "MihawkCrossGuildEntity", "MihawkEntity", "Monster1Entity", "Monster2Entity", "NamurEntity", "OarsEntity", "PageOneEntity", "PenguinEntity", "PeronaEntity", "PirateEntity", "QueenEntity", "RakuyoEntity", "RichieEntity", "RockstarEntity", "RyumaEntity", "Sanji1Entity", "Sanji2YearsLaterEntity", "SanjiEastBlueEntity", "SanjiOnigashimaEntity", "ScopperGabanEntity", "ScopperGabanOldEntity", "ScratchmenApooEntity", "ShamEntity", "ShanksEntity", "ShanksFourEmperorsEntity", "Shiryu2Entity", "ShiryuEntity", "SilversRayleighEntity", "SilversRayleighOldEntity", "SpeedJilEntity", "ThatchEntity", "TrafalgarDWaterLawGrandLineEntity", "TrafalgarDWaterLawSevenWarlordsoftheSeaEntity", "TrafalgarDWaterLawWanoCountryEntity", "UltiEntity", "UrougeSanEntity", "UtaEntity", "VanAugur2Entity", "VanAugurEntity", "VascoShotEntity", "VergoEntity", "VistaEntity", "WhosWhoEntity", "XDrakeEntity", "YamatoEntity", "Yasopp2Entity", "YasoppEntity", "Zoro1Entity", "Zoro2YearsLaterEntity", "ZoroEastBlueEntity", "ZoroOnigashimaEntity");
	private static final Set<String> REVOLUTIONARIES = Set.of("HackEntity", "KoalaEntity", "KumaEntity", "SaboEntity", "SaboFlameEmperorEntity");
	private static final Set<String> WORLD_GOVERNMENT = Set.of("BluenoCP9Entity", "CharlosEntity", "JabraCP9Entity", "KakuCP0Entity", "KakuCP9Entity", "KalifaCP9Entity", "LucciCP0Entity", "LucciCP9Entity", "PacifistaEntity", "SBearEntity", "SHawkEntity", "SSharkEntity", "SSnakeEntity");

	/**
	 * True when any of three tests holds: a persistent-data read under the key, a second
	 * persistent-data read under the same key being greater than zero, or the key's presence in
	 * the collection returned by m_19880_. NativeRagnirEntity writes its "Pirate" and "Marine"
	 * keys into this same persistent data.
	 */
	private static boolean marked(Entity e, String key) {
		return e.getPersistentData().m_128471_(key) || e.getPersistentData().m_128459_(key) > 0 || e.m_19880_().contains(key);
	}

	/**
	 * Matches the entity's type against a tag key built from the demoniclegends namespace and the
	 * given path, so "pirates" becomes demoniclegends:pirates.
	 */
	private static boolean tagged(Entity e, String tag) {
		return e.m_6095_().m_204039_(TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("demoniclegends", tag)));
	}

	/**
	 * Both the package prefix and the simple name must match. A subclass declared in another
	 * package, such as NativeRagnirEntity, fails the prefix test whatever its simple name, so it
	 * can only be classified by marks or tags.
	 */
	private static boolean nativeClass(Entity e, Set<String> classes) {
		return e.getClass().getName().startsWith("net.mcreator.minepiece.entity.") && classes.contains(e.getClass().getSimpleName());
	}

	public static Faction of(Entity e) {
		// Order settles conflicts: an entity with both a Revolutionary mark and a pirate tag
		// returns REVOLUTIONARY because this line runs first. Worked case: an unmarked, untagged
		// net.mcreator.minepiece.entity.LucciCP9Entity fails this line and the pirate line,
		// matches WORLD_GOVERNMENT and returns GOVERNMENT, never reaching the MARINE line.
		if (marked(e, "Revolutionary") || tagged(e, "revolutionaries") || nativeClass(e, REVOLUTIONARIES)) return Faction.REVOLUTIONARY;
		// A class listed in PIRATES but marked "Marine" falls through here. If no government
		// evidence applies, the same mark then makes the MARINE line match.
		if (marked(e, "Pirate") || tagged(e, "pirates") || (nativeClass(e, PIRATES) && !marked(e, "Marine"))) return Faction.PIRATE;
		// Besides the demoniclegends world_government tag, this line also accepts the
		// celestial_dragons tag from the minepiece namespace.
		if (marked(e, "WorldGovernment") || tagged(e, "world_government") || nativeClass(e, WORLD_GOVERNMENT) || e.m_6095_().m_204039_(TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("minepiece", "celestial_dragons")))) return Faction.GOVERNMENT;
		if (marked(e, "Marine") || tagged(e, "marines") || nativeClass(e, MARINES)) return Faction.MARINE;
		return Faction.UNKNOWN;
	}

	/**
	 * MARINE and GOVERNMENT count as one side. UNKNOWN gives false both here and in rebel, so an
	 * unclassified entity belongs to neither side.
	 */
	public static boolean government(Entity e) {
		Faction f = of(e);
		return f == Faction.MARINE || f == Faction.GOVERNMENT;
	}

	public static boolean rebel(Entity e) {
		Faction f = of(e);
		return f == Faction.PIRATE || f == Faction.REVOLUTIONARY;
	}
}
