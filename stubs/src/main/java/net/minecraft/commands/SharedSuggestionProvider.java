// Stand-in for Minecraft: net.minecraft.commands.SharedSuggestionProvider (a plain shell; members are added from the project's callers).
package net.minecraft.commands;

public interface SharedSuggestionProvider {
}
