// Stand-in for Minecraft: net.minecraft.network.protocol.Packet (a plain shell; members are added from the project's callers).
package net.minecraft.network.protocol;

public interface Packet<T> {
}
