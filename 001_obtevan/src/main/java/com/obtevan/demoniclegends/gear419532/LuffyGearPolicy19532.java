/*
 * Pure lookup rules for gear phases: a phase clamped to 0..5 selects a form, an amplifier and a
 * dwell time, advance() moves up at most one phase per call, and attack() cycles through move ids
 * for a form.
 */
package com.obtevan.demoniclegends.gear419532;

public final class LuffyGearPolicy19532 {
   /**
    * Indexed by phase; form() clamps first, so any int maps to one of these six.
    */
   public static final int[] FORMS = new int[]{0, 2, 3, 41, 43, 5};
   public static final int IDLE_RESET = 200;

   public static int phase(int value) {
      return Math.max(0, Math.min(5, value));
   }

   public static int form(int phase) {
      return FORMS[phase(phase)];
   }

   public static int gearFour(int form) {
      return form == 3 ? 1 : (form == 4 ? 2 : 0);
   }

   public static int amplifier(int phase) {
      return switch (phase(phase)) {
         case 0 -> -1;
         case 1 -> 1;
         case 2 -> 2;
         case 3, 4 -> 3;
         default -> 4;
      };
   }

   /**
    * Ticks to stay in a phase before advancing; phase 5 gets Integer.MAX_VALUE, and advance()
    * never passes 5 anyway.
    */
   public static int dwell(int phase, boolean autonomous) {
      int[] ticks = autonomous
         ? new int[]{20, 40, 60, 100, 100, Integer.MAX_VALUE}
         : new int[]{60, 140, 160, 200, 200, Integer.MAX_VALUE};
      return ticks[phase(phase)];
   }

   public static int advance(int current, int ticks, boolean held, boolean busy, boolean blocked, boolean autonomous) {
      int phase = phase(current);
      // E.g. autonomous phase 2 becomes 3 once ticks reach 60 while held, not busy and not
      // blocked.
      return phase < 5 && held && !busy && !blocked && ticks >= dwell(phase, autonomous) ? phase + 1 : phase;
   }

   public static int attack(int form, int serial) {
      int[] moves = form == 1
         ? new int[]{101, 109, 107, 105, 104, 106, 102, 103, 108}
         : new int[]{202, 203, 204};
      // floorMod keeps the index non-negative, so a negative serial still picks a move; e.g.
      // serial -1 in form 1 gives 108.
      return moves[Math.floorMod(serial, moves.length)];
   }

   private LuffyGearPolicy19532() {
   }
}
