// Stand-in for Minecraft: net.minecraft.world.InteractionHand (a plain shell; members are added from the project's callers).
package net.minecraft.world;

public enum InteractionHand {
}
