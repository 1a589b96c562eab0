// Stand-in for Minecraft Forge: net.minecraftforge.common.util.LazyOptional (a capability instance made on first use; invalidated
// when its holder drops it).
package net.minecraftforge.common.util;

import java.util.*;
import java.util.function.Supplier;

public class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);

    private final NonNullSupplier<T> supplier;
    private T resolved;
    private boolean isValid = true;
    private final Set<NonNullConsumer<LazyOptional<T>>> listeners = new LinkedHashSet<>();

    private LazyOptional(NonNullSupplier<T> supplier) { this.supplier = supplier; }

    public static <T> LazyOptional<T> of(NonNullSupplier<T> instanceSupplier) { return instanceSupplier == null ? empty() : new LazyOptional<>(instanceSupplier); }
    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() { return (LazyOptional<T>) EMPTY; }
    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() { return (LazyOptional<X>) this; }

    /**
     * Forge resolves under a lock and throws IllegalStateException when the supplier gives null;
     * this stub has no lock and throws NullPointerException.
     */
    private T getValue() {
        if (!isValid || supplier == null) return null;
        if (resolved == null) resolved = Objects.requireNonNull(supplier.get(), "Supplier should not return null value");
        return resolved;
    }
    public boolean isPresent() { return supplier != null && isValid; }
    public void ifPresent(NonNullConsumer<? super T> consumer) { T v = getValue(); if (v != null) consumer.accept(v); }
    /**
     * Forge's map returns a plain Optional; this stub's map returns a LazyOptional, applying the
     * mapper at once.
     */
    public <U> LazyOptional<U> map(NonNullFunction<? super T, ? extends U> mapper) {
        T v = getValue();
        if (v == null) return empty();
        U u = mapper.apply(v);
        return u == null ? empty() : LazyOptional.of(() -> u);
    }
    public <U> LazyOptional<U> lazyMap(NonNullFunction<? super T, ? extends U> mapper) { return isPresent() ? LazyOptional.of(() -> mapper.apply(getValue())) : empty(); }
    public Optional<T> filter(NonNullPredicate<? super T> predicate) { T v = getValue(); return v != null && predicate.test(v) ? Optional.of(v) : Optional.empty(); }
    public Optional<T> resolve() { return isPresent() ? Optional.of(getValue()) : Optional.empty(); }
    public T orElse(T other) { T v = getValue(); return v != null ? v : other; }
    public T orElseGet(NonNullSupplier<? extends T> other) { T v = getValue(); return v != null ? v : other.get(); }
    public T orElseThrow() { T v = getValue(); if (v == null) throw new NoSuchElementException("No value present"); return v; }
    public <X extends Throwable> T orElseThrow(Supplier<? extends X> exceptionSupplier) throws X { T v = getValue(); if (v == null) throw exceptionSupplier.get(); return v; }

    public void addListener(NonNullConsumer<LazyOptional<T>> listener) { if (isPresent()) listeners.add(listener); else listener.accept(this); }
    public void removeListener(NonNullConsumer<LazyOptional<T>> listener) { listeners.remove(listener); }
    /** The holder dropped the instance: the optional becomes empty and its listeners are told. */
    public void invalidate() {
        if (!isValid) return;
        isValid = false;
        List<NonNullConsumer<LazyOptional<T>>> copy = new ArrayList<>(listeners);
        listeners.clear();
        copy.forEach(l -> l.accept(this));
    }
}
