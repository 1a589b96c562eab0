/*
 * Builds this package's Move records from AbyssMoves19536 entries, so both tables share slots,
 * names, clips, costs and timings.
 */
package com.obtevan.demoniclegends.davy19519;

import com.obtevan.demoniclegends.abyss19536.AbyssMoves19536;

import java.util.Arrays;

public final class DavyMoves19519 {
    public static final int MAX_CASTS_PER_WORLD = 6;
    public static final int MAX_QUERIES_PER_TICK = 6;
    public static final int MAX_TARGETS_PER_QUERY = 16;
    public static final int MAX_TARGETS_PER_TICK = 96;
    public static final int MAX_EXPLOSIONS_PER_SECOND = 2;
    public static final int MAX_CLIENT_CASTS = 6;
    public static final int MAX_CLIENT_EVENTS = 16;

    public record Move(int slot, String name, String fruit, String clip, int energy, int cooldown, int duration, int impact, double radius, float damage, float ceiling) {}
    public static Move get(int slot) {
        AbyssMoves19536.Move move = AbyssMoves19536.get(slot);
        // Returns null for a slot AbyssMoves19536 lacks. Otherwise fruit is fixed to Cthulhu,
        // impact is 40 for slot 5 and 32 elsewhere, range becomes radius, and damage fills both
        // damage and ceiling.
        return move == null ? null : new Move(slot, move.name(), "Cthulhu", move.clip(), move.energy(), move.cooldown(), move.duration(), slot == 5 ? 40 : 32, move.range(), move.damage(), move.damage());
    }
    public static Move[] all() {
        // Keeps the order of AbyssMoves19536.all() by rebuilding each entry through get.
        return Arrays.stream(AbyssMoves19536.all()).map(move -> get(move.slot())).toArray(Move[]::new);
    }
    private DavyMoves19519() {}
}
