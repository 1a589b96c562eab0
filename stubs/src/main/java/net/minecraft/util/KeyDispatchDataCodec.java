// Stand-in for Minecraft: net.minecraft.util.KeyDispatchDataCodec (a plain shell; members are added from the project's callers).
package net.minecraft.util;

import com.mojang.serialization.Codec;

public record KeyDispatchDataCodec<A>(com.mojang.serialization.Codec<A> codec) {
}
