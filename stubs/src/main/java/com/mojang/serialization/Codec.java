// Stand-in for Mojang's DataFixerUpper: com.mojang.serialization.Codec (here it holds how to make a value; no data format is read).
package com.mojang.serialization;

import java.util.function.Supplier;

public interface Codec<A> {
    A defaultValue();
    static <A> Codec<A> unit(A value) { return () -> value; }
    static <A> Codec<A> unit(Supplier<A> value) { return value::get; }
}
