// Stand-in for Minecraft: net.minecraft.client.renderer.LevelRenderer (packed light of a position: full brightness here, there is no lighting engine).
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

public class LevelRenderer {
    public static int m_109541_(BlockGetter level, BlockPos pos) { return 15 << 20 | 15 << 4; }
}
