// Stand-in for Minecraft: net.minecraft.network.chat.ComponentContents (the own text of a component).
package net.minecraft.network.chat;

public interface ComponentContents {
    String text();
}
