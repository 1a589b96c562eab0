// Stand-in for Mojang's DataFixerUpper: com.mojang.serialization.codecs.RecordCodecBuilder (a plain shell; members are added from the project's callers).
package com.mojang.serialization.codecs;

public final class RecordCodecBuilder<O, F> {
}
