// Stand-in for Minecraft Forge: net.minecraftforge.network.NetworkDirection (a plain shell; members are added from the project's callers).
package net.minecraftforge.network;

public enum NetworkDirection {
}
