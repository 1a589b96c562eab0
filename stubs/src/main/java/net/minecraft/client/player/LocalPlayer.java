// Stand-in for Minecraft: net.minecraft.client.player.LocalPlayer (a plain shell; members are added from the project's callers).
package net.minecraft.client.player;

public class LocalPlayer extends AbstractClientPlayer {
}
