// Stand-in for Mojang's DataFixerUpper: com.mojang.datafixers.kinds.Applicative (reduced to what record codecs need).
package com.mojang.datafixers.kinds;

import java.util.function.Function;

public interface Applicative<F extends K1, Mu extends Applicative.Mu> {
    <A, R> App<F, R> map(Function<? super A, ? extends R> f, App<F, A> fa);
    interface Mu {}
}
