// Stand-in for Minecraft: net.minecraft.world.level.storage.PrimaryLevelData (the world settings of a server).
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;

/**
 * Settings live only in memory and are never saved to or read from nbt, unlike the real class;
 * spawn starts at 0, 64, 0 and difficulty starts at normal.
 */
public class PrimaryLevelData implements LevelData {
    private final GameRules rules = new GameRules(); private Difficulty difficulty = Difficulty.NORMAL;
    private int xSpawn, ySpawn = 64, zSpawn; private long dayTime; private boolean raining, thundering; private int rainTime, thunderTime, clearTime;
    public GameRules m_5470_() { return rules; }
    public Difficulty m_5472_() { return difficulty; }
    public void m_5560_(Difficulty d) { difficulty = d; }
    public int m_6789_() { return xSpawn; }
    public int m_6527_() { return ySpawn; }
    public int m_6526_() { return zSpawn; }
    private float spawnAngle;
    public void m_7250_(BlockPos pos, float angle) { xSpawn = pos.m_123341_(); ySpawn = pos.m_123342_(); zSpawn = pos.m_123343_(); spawnAngle = angle; }
    public float m_6790_() { return spawnAngle; }
    public long m_6793_() { return dayTime; }
    public void m_7831_(long t) { dayTime = t; }
    public boolean m_6534_() { return raining; }
    public void m_5565_(boolean b) { raining = b; }
    public boolean m_6533_() { return thundering; }
    public void m_5557_(boolean b) { thundering = b; }
    public void m_6399_(int t) { rainTime = t; }
    public int m_6531_() { return rainTime; }
    public void m_6398_(int t) { thunderTime = t; }
    public int m_6558_() { return thunderTime; }
    public void m_6393_(int t) { clearTime = t; }
    public int m_6537_() { return clearTime; }
}
