// Stand-in for Minecraft: net.minecraft.network.chat.MutableComponent (a plain shell; members are added from the project's callers).
package net.minecraft.network.chat;

public class MutableComponent implements Component {
}
