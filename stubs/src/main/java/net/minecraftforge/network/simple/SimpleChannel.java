// Stand-in for Minecraft Forge: net.minecraftforge.network.simple.SimpleChannel (a plain shell; members are added from the project's callers).
package net.minecraftforge.network.simple;

public class SimpleChannel {
}
