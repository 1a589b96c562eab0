/*
 * Sorts an entity into one of five factions by checking three kinds of evidence in a fixed
 * priority order. The first is explicit markers on the entity: persistent-data keys or entity
 * tags. The second is entity-type tags in the neronaimu namespace. The last is whether its class
 * is a listed class from the minepiece entity package. of() tests revolutionary, then pirate, then
 * government, then marine, and the first match wins. government() and rebel() reduce that result
 * to two sides, and UNKNOWN belongs to neither side.
 */
package com.obtevan.neronaimu;

import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public final class MinePieceFactions{
    /**
     * UNKNOWN is returned only when no check in of() matches.
     */
    public enum Faction{UNKNOWN,MARINE,GOVERNMENT,PIRATE,REVOLUTIONARY}
    /**
     * Several names here, such as the CP9 and CP0 agents and the Pacifista classes, also appear in
     * WORLD_GOVERNMENT. Because of() checks government first, those classes resolve to GOVERNMENT
     * and never to MARINE. For example, LucciCP9Entity gives GOVERNMENT.
     */
    private static final Set<String>MARINES=Set.of("AkainuEntity","AkainuFleetAdmiraEntity","AokijiEntity","BluegrassEntity","BluenoCP9Entity","CharlosEntity","Coby2Entity","CobyEntity","DobermanEntity","DollEntity","EthanbaronVNusjuroEntity","FujitoraEntity","FullbodyEntity","GunkoEntity","Helmeppo2Entity","HelmeppoEntity","ImuEntity","JabraCP9Entity","JangoMarineEntity","KakuCP0Entity","KakuCP9Entity","KalifaCP9Entity","KizaruEntity","LilithEntity","LucciCP0Entity","LucciCP9Entity","MarineEntity","MomongaEntity","MonkeyDGarp2Entity","MonkeyDGarpEntity","MorganEntity","NeroEntity","PacifistaEntity","RedKingEntity","RyokugyuEntity","SBearEntity","SHawkEntity","SSharkEntity","SSnakeEntity","SengokuEntity","SentomaruEntity","ShamrockEntity","ShanksKnightsofGodEntity","Smoker2YearsEntity","SmokerEntity","StainlessEntity","StussyEntity","Tashigi2YearsEntity","TashigiEntity","YamakajiEntity","ZephyrEntity");
    /**
     * Class-based pirate membership can be overridden: of() skips this list for an entity that
     * carries a Marine marker.
     */
    private static final Set<String>PIRATES=Set.of("Ace1Entity","Alvida2Entity","AlvidaEntity","ArlongEntity","AtmosEntity","BellamyGrandLineEntity","BellamyNewWorldEntity","BennBeckman2Entity","BennBeckmanEntity","BepoEntity","BlenheimEntity","BoaHancockEntity","BonkPunch2Entity","BonkPunchEntity","BramenkoEntity","BrogyEntity","BrookEntity","BuchiEntity","BuggyEntity","BuildingSnake2Entity","BuildingSnakeEntity","CabajiEntity","CharlotteCrackerEntity","CharlotteKatakuriEntity","CharlotteLinlinEntity","CharlotteLinlinWanoCountryEntity","CharlottePerosperoEntity","CharlotteSnackEntity","ChinjaoEntity","ChuEntity","CrocodileCrossGuildEntity","CrocodileEntity","CurielEntity","DorryEntity","DrIndigoEntity","EdwardNewgateEntity","EdwardNewgateHeydayEntity","FossaEntity","FoxyEntity","Franky2YearsLaterEntity","FrankyEntity","Gab2Entity","GabEntity","GeckoMoriaEntity","GinEntity","GolDRogerEntity","HarutaEntity","HatchanEntity","HodyJonesEntity","Hongo2Entity","HongoEntity","IzoEntity","JackEntity","JangoEntity","JesusBurgess2Entity","JesusBurgessEntity","JinbeEntity","JozuEntity","KaidouEntity","KillerEntity","KillerWhaleEntity","KingEntity","KingdewEntity","KouzukiOdenEntity","KriegEntity","KumacyEntity","KuroEntity","KuroobiEntity","KuzanEntity","LimeJuice2Entity","LimeJuiceEntity","LuckyRoux2Entity","LuckyRouxEntity","Luffy1Entity","Luffy2YearsLaterEntity","LuffyEastBlueEntity","LuffyWanoCountryEntity","MarcoEntity","MarshallDTeachEntity","MarshallDTeachFourEmperorsEntity","MihawkCrossGuildEntity","MihawkEntity","Monster1Entity","Monster2Entity","NamurEntity","OarsEntity","PageOneEntity","PenguinEntity","PeronaEntity","PirateEntity","QueenEntity","RakuyoEntity","RichieEntity","RockstarEntity","RyumaEntity","Sanji1Entity","Sanji2YearsLaterEntity","SanjiEastBlueEntity","SanjiOnigashimaEntity","ScopperGabanEntity","ScopperGabanOldEntity","ScratchmenApooEntity","ShamEntity","ShanksEntity","ShanksFourEmperorsEntity","Shiryu2Entity","ShiryuEntity","SilversRayleighEntity","SilversRayleighOldEntity","SpeedJilEntity","ThatchEntity","TrafalgarDWaterLawGrandLineEntity","TrafalgarDWaterLawSevenWarlordsoftheSeaEntity","TrafalgarDWaterLawWanoCountryEntity","UltiEntity","UrougeSanEntity","UtaEntity","VanAugur2Entity","VanAugurEntity","VascoShotEntity","VergoEntity","VistaEntity","WhosWhoEntity","XDrakeEntity","YamatoEntity","Yasopp2Entity","YasoppEntity","Zoro1Entity","Zoro2YearsLaterEntity","ZoroEastBlueEntity","ZoroOnigashimaEntity");
    private static final Set<String>REVOLUTIONARIES=Set.of("HackEntity","KoalaEntity","KumaEntity","SaboEntity","SaboFlameEmperorEntity");
    private static final Set<String>WORLD_GOVERNMENT=Set.of("BluenoCP9Entity","CharlosEntity","JabraCP9Entity","KakuCP0Entity","KakuCP9Entity","KalifaCP9Entity","LucciCP0Entity","LucciCP9Entity","PacifistaEntity","SBearEntity","SHawkEntity","SSharkEntity","SSnakeEntity");
    /**
     * A key counts if it is stored as a true boolean, if it is stored as a number above zero, or
     * if it is one of the entity's own tags. A missing key reads as false or 0, so an unmarked
     * entity fails all three tests.
     */
    private static boolean marked(Entity e,String key){return e.getPersistentData().m_128471_(key)||e.getPersistentData().m_128459_(key)>0.0||e.m_19880_().contains(key);}
    /**
     * Builds a neronaimu:<tag> entity-type tag key on every call and tests the entity's type
     * against it, so datapacks can assign factions without code changes.
     */
    private static boolean tagged(Entity e,String tag){return e.m_6095_().m_204039_(TagKey.m_203882_(Registries.f_256939_,new ResourceLocation("neronaimu",tag)));}
    /**
     * Both conditions must hold. A subclass outside the minepiece entity package with a listed
     * simple name does not match, and neither does a subclass inside that package with an unlisted
     * name.
     */
    private static boolean nativeClass(Entity e,Set<String>classes){return e.getClass().getName().startsWith("net.mcreator.minepiece.entity.")&&classes.contains(e.getClass().getSimpleName());}
    /**
     * The order of the checks is the precedence. Take a listed pirate class such as ShanksEntity
     * with a persistent Marine flag: the pirate branch is skipped and government does not match,
     * so the Marine marker yields MARINE. A revolutionary class has no such override. The
     * government branch also accepts the minepiece celestial_dragons type tag.
     */
    public static Faction of(Entity e){if(marked(e,"Revolutionary")||tagged(e,"revolutionaries")||nativeClass(e,REVOLUTIONARIES))return Faction.REVOLUTIONARY;if(marked(e,"Pirate")||tagged(e,"pirates")||(nativeClass(e,PIRATES)&&!marked(e,"Marine")))return Faction.PIRATE;if(marked(e,"WorldGovernment")||tagged(e,"world_government")||nativeClass(e,WORLD_GOVERNMENT)||e.m_6095_().m_204039_(TagKey.m_203882_(Registries.f_256939_,new ResourceLocation("minepiece","celestial_dragons"))))return Faction.GOVERNMENT;if(marked(e,"Marine")||tagged(e,"marines")||nativeClass(e,MARINES))return Faction.MARINE;return Faction.UNKNOWN;}
    /**
     * Calls of() once and groups MARINE with GOVERNMENT.
     */
    public static boolean government(Entity e){Faction f=of(e);return f==Faction.MARINE||f==Faction.GOVERNMENT;}
    /**
     * Groups PIRATE with REVOLUTIONARY, so an UNKNOWN entity makes both this and government()
     * false.
     */
    public static boolean rebel(Entity e){Faction f=of(e);return f==Faction.PIRATE||f==Faction.REVOLUTIONARY;}
}
