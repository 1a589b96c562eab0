/*
 * Rolls chest loot from integer draws that callers supply, each checked against its range by
 * bounded. category splits a 0–99 draw 95/4/1 into valuable, other-fruit and rare-fruit outcomes.
 * valuable walks a cumulative weight table, count turns a 0–2 draw into a stack size, and filter
 * splits fruit lists by the fixed rare set.
 */
package com.obtevan.demoniclegends.fruits;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class ChestLootPolicy1954 {

	public static final int VALUABLE = 0;
	public static final int OTHER_FRUIT = 1;
	public static final int RARE_FRUIT = 2;

	private static final String[] ITEMS = {
		"minecraft:diamond",
		"minecraft:emerald",
		"minecraft:gold_ingot",
		"minecraft:iron_ingot",
		"minecraft:netherite_scrap",
		"minecraft:netherite_ingot",
		"minecraft:golden_apple",
		"minecraft:enchanted_golden_apple"
	};

	/**
	 * Weights line up with ITEMS by index and total 100, so any draw from 0 to 99 lands on exactly
	 * one item.
	 */
	private static final int[] WEIGHTS = {
		30,
		25,
		20,
		10,
		8,
		2,
		4,
		1
	};

	/**
	 * Draws 0–94 give VALUABLE, 95–98 OTHER_FRUIT and only 99 RARE_FRUIT.
	 */
	public static int category( int draw ) {
		bounded( draw, 100 );
		return draw < 95 ? VALUABLE : draw < 99 ? OTHER_FRUIT : RARE_FRUIT;
	}

	public static String valuable( int draw ) {
		bounded( draw, 100 );
		// Subtracting each weight walks a cumulative table: draw 57 passes diamond (57-30=27),
		// passes emerald (27-25=2), then 2<20 picks gold_ingot.
		for( int index = 0; index < ITEMS.length; index++ ) {
			if( draw < WEIGHTS[ index ] )
				return ITEMS[ index ];
			draw -= WEIGHTS[ index ];
		}
		throw new IllegalStateException( "Chest item weights must total 100" );
	}

	/**
	 * A draw of 0, 1 or 2 yields 1, 2 or 3 items.
	 */
	public static int count( int draw ) {
		bounded( draw, 3 );
		return draw + 1;
	}

	public static boolean rare( String fruit ) {
		return fruit != null && switch( fruit ) {
			case "minepiece:item_devil_fruit_gomu_gomu",
			 "demoniclegends:nidhogg_devil_fruit",
			 "minepiece:item_devil_fruit_gura_gura",
			 "minepiece:item_devil_fruit_yami_yami",
			 "minepiece:item_devil_fruit_uo_uo_seiryu" -> true;
			default -> false;
		};
	}

	/**
	 * Keeps items whose rare status equals the flag; an item whose id is null counts as not rare.
	 */
	public static <T> List<T> filter( List<T> items, Function<T, String> id, boolean rare ) {
		List<T> result = new ArrayList<>();
		for( T item : items ) {
			if( rare( id.apply( item ) ) == rare )
				result.add( item );
		}
		return result;
	}

	private static void bounded( int value, int exclusiveLimit ) {
		if( value < 0 || value >= exclusiveLimit )
			throw new IllegalArgumentException( "Random draw outside bound" );
	}

	private ChestLootPolicy1954() {
	}
}
