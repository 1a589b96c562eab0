// Stand-in for Minecraft: net.minecraft.network.chat.ClickEvent (a plain shell; members are added from the project's callers).
package net.minecraft.network.chat;

public class ClickEvent {
    public enum Action {
    }
}
