// Stand-in for Minecraft: net.minecraft.network.protocol.Packet (a message to a listener; networking is in-process here).
package net.minecraft.network.protocol;

import net.minecraft.network.FriendlyByteBuf;

public interface Packet<T> {
    default void m_5779_(FriendlyByteBuf buf) {}
    default void m_5797_(T listener) {}
}
