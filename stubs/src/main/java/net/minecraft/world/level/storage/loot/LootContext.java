// Stand-in for Minecraft: net.minecraft.world.level.storage.loot.LootContext (what a loot roll uses).
package net.minecraft.world.level.storage.loot;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;

/**
 * Carries only a level and a random source, with none of the real context's loot parameters or
 * luck.
 */
public class LootContext {
    private final ServerLevel level; private final RandomSource random;
    public LootContext(ServerLevel level, RandomSource random) { this.level = level; this.random = random; }
    public ServerLevel m_78952_() { return level; }
    public RandomSource m_230907_() { return random; }
}
