// Stand-in for Minecraft: net.minecraft.world.level.levelgen.FlatLevelSource (layers of blocks from the bottom of the world).
package net.minecraft.world.level.levelgen;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class FlatLevelSource extends ChunkGenerator {
    private final List<BlockState> layers;
    /**
     * Takes the layer list directly, where the real generator reads its layers from flat world
     * settings.
     */
    public FlatLevelSource(BiomeSource source, List<BlockState> layers) { super(source); this.layers = layers; }
    public void generate(ChunkAccess chunk) {
        int x0 = chunk.m_7697_().m_45604_(), z0 = chunk.m_7697_().m_45605_(), y0 = chunk.m_141937_();
        for (int base = 0; base < layers.size(); base += 16) {
            BlockState first = layers.get(base); boolean same = base + 16 <= layers.size();
            for (int i = base; same && i < base + 16; i++) same = layers.get(i) == first;
            if (same) { chunk.m_183278_(chunk.m_151564_(y0 + base)).fill(first); continue; }
            for (int i = base; i < Math.min(base + 16, layers.size()); i++)
                for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) chunk.m_6978_(new BlockPos(x0 + x, y0 + i, z0 + z), layers.get(i), false);
        }
        chunk.m_8092_(false);
    }
}
