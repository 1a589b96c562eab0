// Stand-in for Minecraft: net.minecraft.commands.CommandSourceStack (a plain shell; members are added from the project's callers).
package net.minecraft.commands;

public class CommandSourceStack {
}
