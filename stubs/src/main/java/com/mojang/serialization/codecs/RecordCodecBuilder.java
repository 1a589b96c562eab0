// Stand-in for Mojang's DataFixerUpper: com.mojang.serialization.codecs.RecordCodecBuilder (builds a record codec from its fields; here fields hold default values).
package com.mojang.serialization.codecs;

import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import com.mojang.serialization.Codec;
import java.util.function.Function;
import java.util.function.Supplier;

public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    private final Supplier<F> value;
    private RecordCodecBuilder(Supplier<F> value) { this.value = value; }
    public static <O, F> RecordCodecBuilder<O, F> point(F value) { return new RecordCodecBuilder<>(() -> value); }
    public static <O, F> RecordCodecBuilder<O, F> unbox(App<Mu<O>, F> box) { return (RecordCodecBuilder<O, F>) box; }
    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        RecordCodecBuilder<O, O> b = unbox(builder.apply(new Instance<>()));
        // Unlike DataFixerUpper's record codec, which reads field values from encoded data, this
        // codec reruns the field suppliers and every mapping function on each defaultValue call.
        return b.value::get;
    }
    public static final class Mu<O> implements K1 {}
    public static final class Instance<O> implements Applicative<RecordCodecBuilder.Mu<O>, Instance.Mu<O>> {
        public <A, R> App<RecordCodecBuilder.Mu<O>, R> map(Function<? super A, ? extends R> f, App<RecordCodecBuilder.Mu<O>, A> fa) { RecordCodecBuilder<O, A> a = unbox(fa); return new RecordCodecBuilder<O, R>(() -> f.apply(a.value.get())); }
        public <A> App<RecordCodecBuilder.Mu<O>, A> point(A a) { return RecordCodecBuilder.point(a); }
        public static final class Mu<O> implements Applicative.Mu {}
    }
}
