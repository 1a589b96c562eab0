// Stand-in for Minecraft: net.minecraft.world.level.chunk.ChunkStatus (generation stages; chunks here are complete at once).
package net.minecraft.world.level.chunk;

public class ChunkStatus {
    public static final ChunkStatus f_62314_ = new ChunkStatus("empty"), f_62326_ = new ChunkStatus("full");
    private final String name;
    private ChunkStatus(String name) { this.name = name; }
    public String toString() { return name; }
}
