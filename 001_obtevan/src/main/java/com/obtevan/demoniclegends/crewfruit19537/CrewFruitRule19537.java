/*
 * Pure boolean gates: a caster qualifies only with all three flags, and any one proof enables the
 * halving.
 */
package com.obtevan.demoniclegends.crewfruit19537;

/** Eligibility gate and 50% reduction rule for crew fruit damage. */
public final class CrewFruitRule19537 {
   public static boolean eligible(boolean mob, boolean fed, boolean distinctCaptain) {
      return mob && fed && distinctCaptain;
   }
   public static boolean reduce(boolean evaluatedPair, boolean cached, boolean directLineage) {
      return evaluatedPair || cached || directLineage;
   }
   public static float amount(float amount, boolean eligible) {
      // Non-positive amounts pass unchanged; an eligible 8 becomes 4.
      return eligible && amount > 0f ? amount * 0.5f : amount;
   }
   private CrewFruitRule19537() {}
}
