// Stand-in for Minecraft Forge: net.minecraftforge.event.level.ChunkDataEvent (a plain shell; members are added from the project's callers).
package net.minecraftforge.event.level;

public class ChunkDataEvent extends ChunkEvent {
    public static class Load extends ChunkDataEvent {
    }
    public static class Save extends ChunkDataEvent {
    }
}
