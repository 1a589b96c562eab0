/*
 * Holds a fixed table of race techniques, each tied to a race, a numeric id, energy and cooldown
 * costs and a sword flag, and maps each id to a translation key for its displayed name. forRace
 * and find filter the shared ALL list, so their results keep its order.
 */
package com.obtevan.demoniclegends.races1960;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;

public record RaceMove(Race race, int nativeId, String name, int energy, int cooldown, boolean sword) {
	/**
	 * Every nativeId in this table needs a case in translation(), or that method throws for the
	 * move.
	 */
	public static final List<RaceMove> ALL = List.of(
		new RaceMove(Race.FISHMAN, 755,"Uchimizu",80,40,false),new RaceMove(Race.FISHMAN,756,"Karakusagawara Seiken",150,75,false),
		new RaceMove(Race.FISHMAN,757,"7000 Brick Roundhouse Kick",100,50,false),new RaceMove(Race.FISHMAN,758,"5000 Brick True Punch",150,75,false),
		new RaceMove(Race.FISHMAN,760,"Kairyu Ipponzeoi",400,200,false),new RaceMove(Race.FISHMAN,765,"Onigawara Seiken",600,300,false),
		new RaceMove(Race.GIANT,1055,"Overhead Attack",50,80,false),new RaceMove(Race.GIANT,1056,"Sweeping Attack",150,75,false),
		new RaceMove(Race.GIANT,1060,"Hakoku",800,400,true),new RaceMove(Race.LUNARIAN,955,"Andon",250,125,false),
		new RaceMove(Race.LUNARIAN,956,"Flame Blade I",150,75,true),new RaceMove(Race.LUNARIAN,957,"Flame Blade II",100,50,true),
		new RaceMove(Race.LUNARIAN,958,"Flame Blade III",200,100,true),new RaceMove(Race.LUNARIAN,966,"Karyudon",500,250,false),
		new RaceMove(Race.LUNARIAN,967,"Omori Karyudon",500,250,false),new RaceMove(Race.CYBORG,1356,"Iron Boxing",50,40,false),
		new RaceMove(Race.CYBORG,1357,"Fresh Fire",100,50,false),new RaceMove(Race.CYBORG,1358,"Coup de Vent",200,100,false),
		new RaceMove(Race.CYBORG,1360,"Radical Beam",350,175,false),new RaceMove(Race.CELESTIAL,1260,"Call Admiral",0,5,false)
	);
	public String translation() {
		// The key is chosen by nativeId alone, not by name; an id with no case throws
		// IllegalStateException.
		String key = switch (nativeId) {
			case 755 -> "fishman_uchimizu"; case 756 -> "fishman_karakusa"; case 757 -> "fishman_mawashigeri"; case 758 -> "fishman_shuto";
			case 760 -> "fishman_kairyu_ipponzeoi"; case 765 -> "fishman_onigawara"; case 955 -> "lunarian1"; case 956 -> "lunarian_sword1";
			case 957 -> "lunarian_sword2"; case 958 -> "lunarian_sword3"; case 966 -> "lunarian2"; case 967 -> "lunarian3";
			case 1055 -> "attack7"; case 1056 -> "attack9"; case 1060 -> "hakoku"; case 1260 -> "call"; case 1356 -> "franky4";
			case 1357 -> "franky2"; case 1358 -> "franky3"; case 1360 -> "franky5"; default -> throw new IllegalStateException();
		};
		return "minepiece.technique." + key;
	}
	/**
	 * Builds a translatable Component from translation() and returns its text.
	 */
	public String displayName() { return Component.m_237115_(translation()).getString(); }
	/**
	 * Keeps the id's last two digits minus 50: 755 gives 5, 765 gives 15 and 1060 gives 10, so
	 * moves of different races can share a value.
	 */
	public int selection() { return nativeId % 100 - 50; }
	public static List<RaceMove> forRace(Race race) { return ALL.stream().filter(move -> move.race == race).toList(); }
	/**
	 * Matches both race and id; returns empty when the race has no move with that id.
	 */
	public static Optional<RaceMove> find(Race race, int id) { return ALL.stream().filter(move -> move.race == race && move.nativeId == id).findFirst(); }
}
