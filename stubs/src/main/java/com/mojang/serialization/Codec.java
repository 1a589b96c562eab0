// Stand-in for Mojang's DataFixerUpper: com.mojang.serialization.Codec (a plain shell; members are added from the project's callers).
package com.mojang.serialization;

public interface Codec<A> {
}
