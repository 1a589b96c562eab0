// Stand-in for Minecraft: net.minecraft.commands.arguments.ResourceLocationArgument (a plain shell; members are added from the project's callers).
package net.minecraft.commands.arguments;

public class ResourceLocationArgument {
}
