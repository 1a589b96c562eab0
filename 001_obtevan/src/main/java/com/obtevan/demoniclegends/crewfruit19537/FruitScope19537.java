/*
 * Keeps a per-thread supplier whose value is computed on each `current()` call. `enter` installs a
 * new supplier, or clears it for null. The returned `Scope` puts the previous supplier back when
 * closed, so scopes nest under try-with-resources.
 */
package com.obtevan.demoniclegends.crewfruit19537;

import java.util.function.Supplier;

/** Thread-local value supplier; closing a Scope restores the previous supplier. */
public final class FruitScope19537<T> {
   private final ThreadLocal<Supplier<T>> current = new ThreadLocal<>();

   public T current() {
      Supplier<T> supplier = current.get();
      return supplier == null ? null : supplier.get();
   }

   public Scope enter(Supplier<T> value) {
      Supplier<T> before = current.get();
      if (value == null) current.remove();
      else current.set(value);
      return new Scope(before);
   }

   public final class Scope implements AutoCloseable {
      private final Supplier<T> before;
      private boolean closed;
      private Scope(Supplier<T> before) { this.before = before; }
      @Override public void close() {
         // A second close does nothing, so it cannot restore an outdated supplier.
         if (closed) return; closed = true;
         if (before == null) current.remove(); else current.set(before);
      }
   }
}
