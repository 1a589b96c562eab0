/*
 * Rewrites every column of a chunk in place. Columns where MapLayout76.redLine holds are filled
 * with red terracotta from max(1, m_141937_()) up to RED_TOP, and everything above them that is
 * not air is cleared. In other columns, cells from max(m_141937_() + 5, 0) up to SEA whose state
 * reports m_60795_() true become water, so other blocks stay. platform tests a separate half-open
 * box: x from -62368 up to but not including -61968, and z from 6592 up to 7248.
 */
package com.obtevan.demoniclegends.update19818;

import com.obtevan.demoniclegends.update19817.world.MapLayout76;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraftforge.registries.ForgeRegistries;

public final class Terrain77 {
  public static final int MARIE_X = -62368;
  public static final int MARIE_Z = 6592;
  public static final int MARIE_W = 400;
  public static final int MARIE_D = 656;
  public static final int SEA = 63;
  public static final int RED_TOP = 199;

  public static boolean platform(int x, int z) {
    return x >= MARIE_X && x < MARIE_X + MARIE_W
        && z >= MARIE_Z && z < MARIE_Z + MARIE_D;
  }

  public static boolean red(int x, int z) {
    return MapLayout76.redLine(x, z);
  }

  public static void apply(ChunkAccess chunk) {
    BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
    // The shift gives the chunk's first block coordinate, for example chunk -1 gives -16.
    int minX = chunk.m_7697_().f_45578_ << 4;
    int minZ = chunk.m_7697_().f_45579_ << 4;
    BlockState redTerracotta = ForgeRegistries.BLOCKS
        .getValue(new ResourceLocation("minecraft:red_terracotta")).m_49966_();
    BlockState air = Blocks.f_50016_.m_49966_();
    BlockState water = Blocks.f_49990_.m_49966_();
    for (int z = minZ; z < minZ + 16; z++) {
      for (int x = minX; x < minX + 16; x++) {
        if (red(x, z)) {
          int top = RED_TOP;
          // With a lower build limit at or below 1, this writes 199 blocks, from y 1 to 199.
          for (int y = Math.max(1, chunk.m_141937_()); y <= top; y++) {
            chunk.m_6978_(cursor.m_122178_(x, y, z), redTerracotta, false);
          }
          for (int y = top + 1; y < chunk.m_151558_(); y++) {
            // Air is written only where the current state reports m_60795_() false.
            if (!chunk.m_8055_(cursor.m_122178_(x, y, z)).m_60795_()) {
              chunk.m_6978_(cursor, air, false);
            }
          }
        } else {
          for (int y = Math.max(chunk.m_141937_() + 5, 0); y <= SEA; y++) {
            cursor.m_122178_(x, y, z);
            if (chunk.m_8055_(cursor).m_60795_()) {
              chunk.m_6978_(cursor, water, false);
            }
          }
        }
      }
    }
  }
}
