// Stand-in for Minecraft: net.minecraft.client.multiplayer.MultiPlayerGameMode (only named by Forge's ClientPlayerNetworkEvent).
package net.minecraft.client.multiplayer;

public class MultiPlayerGameMode {
}
