// Stand-in for Minecraft: net.minecraft.ChatFormatting (a plain shell; members are added from the project's callers).
package net.minecraft;

public enum ChatFormatting {
}
