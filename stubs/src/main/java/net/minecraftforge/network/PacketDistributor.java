// Stand-in for Minecraft Forge: net.minecraftforge.network.PacketDistributor (a plain shell; members are added from the project's callers).
package net.minecraftforge.network;

public class PacketDistributor {
    public static class TargetPoint {
    }
}
