// Stand-in for Minecraft: net.minecraft.world.level.storage.LevelData (shared world settings).
package net.minecraft.world.level.storage;

import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;

/**
 * Lacks the real interface's game-time and hardcore getters.
 */
public interface LevelData {
    GameRules m_5470_();
    Difficulty m_5472_();
    int m_6789_();
    int m_6527_();
    int m_6526_();
    long m_6793_();
    boolean m_6534_();
    boolean m_6533_();
}
