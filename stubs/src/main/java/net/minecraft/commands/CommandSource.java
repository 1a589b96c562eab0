// Stand-in for Minecraft: net.minecraft.commands.CommandSource (a plain shell; members are added from the project's callers).
package net.minecraft.commands;

public interface CommandSource {
}
