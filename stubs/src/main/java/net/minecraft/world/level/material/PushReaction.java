// Stand-in for Minecraft: net.minecraft.world.level.material.PushReaction (a plain shell; members are added from the project's callers).
package net.minecraft.world.level.material;

public enum PushReaction {
}
