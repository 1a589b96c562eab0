// Stand-in for Minecraft Forge: net.minecraftforge.event.level.ChunkEvent (a plain shell; members are added from the project's callers).
package net.minecraftforge.event.level;

public class ChunkEvent extends LevelEvent {
    public static class Load extends ChunkEvent {
    }
}
