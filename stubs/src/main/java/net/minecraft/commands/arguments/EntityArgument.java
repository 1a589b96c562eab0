// Stand-in for Minecraft: net.minecraft.commands.arguments.EntityArgument (a plain shell; members are added from the project's callers).
package net.minecraft.commands.arguments;

public class EntityArgument {
}
