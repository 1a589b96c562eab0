// Stand-in for Minecraft: net.minecraft.world.level.lighting.LevelLightEngine (lighting is not computed here: a shell).
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;

public class LevelLightEngine {
    public void m_7174_(BlockPos pos) {}
}
