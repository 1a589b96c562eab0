// Stand-in for Minecraft: net.minecraft.commands.Commands (a plain shell; members are added from the project's callers).
package net.minecraft.commands;

public class Commands {
}
