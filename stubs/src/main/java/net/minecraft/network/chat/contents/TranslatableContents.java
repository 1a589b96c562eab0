// Stand-in for Minecraft: net.minecraft.network.chat.contents.TranslatableContents (a plain shell; members are added from the project's callers).
package net.minecraft.network.chat.contents;

public class TranslatableContents {
}
