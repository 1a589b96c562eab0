package com.obtevan.demoniclegends.crewfruit19537;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

/** Walks up to six ancestors, stopping on a repeated id, and returns the first
 *  marker or live gift found. */
public final class FruitOrigin19537 {
   public static <T, S> S resolve(T start, Function<T, UUID> id, Function<T, S> marked,
         Function<T, S> liveGift, Function<T, T> parent) {
      Set<UUID> seen = new HashSet<>();
      // Stops at six hops, at a null, or at an id already seen, so ownership cycles end.
      for (int depth = 0; start != null && depth < 6 && seen.add(id.apply(start)); depth++) {
         S marker = marked.apply(start);
         if (marker == null) marker = liveGift.apply(start);
         if (marker != null) return marker;
         T up = parent.apply(start);
         // An entity that is its own parent ends the walk.
         if (up == start) break;
         start = up;
      }
      return null;
   }
   private FruitOrigin19537() {}
}
