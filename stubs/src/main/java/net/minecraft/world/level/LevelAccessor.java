// Stand-in for Minecraft: net.minecraft.world.level.LevelAccessor (a level seen by game logic).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.level.storage.LevelData;

public interface LevelAccessor extends LevelReader, EntityGetter, CollisionGetter, LevelWriter {
    long m_46467_();
    LevelData m_6106_();
    MinecraftServer m_7654_();
    RandomSource m_213780_();
    DifficultyInstance m_6436_(BlockPos pos);
    default Difficulty m_46791_() { return m_6106_().m_5472_(); }
}
