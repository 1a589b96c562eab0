// Stand-in for Minecraft: net.minecraft.network.FriendlyByteBuf (a plain shell; members are added from the project's callers).
package net.minecraft.network;

public class FriendlyByteBuf {
}
