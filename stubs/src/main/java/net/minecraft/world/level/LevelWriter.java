// Stand-in for Minecraft: net.minecraft.world.level.LevelWriter (changes blocks, adds entities).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelWriter {
    boolean m_6933_(BlockPos pos, BlockState state, int flags, int recursion);
    default boolean m_7731_(BlockPos pos, BlockState state, int flags) { return m_6933_(pos, state, flags, 512); }
    boolean m_7471_(BlockPos pos, boolean moving);
    default boolean m_46961_(BlockPos pos, boolean drop) { return m_7740_(pos, drop, null, 512); }
    default boolean m_46953_(BlockPos pos, boolean drop, Entity entity) { return m_7740_(pos, drop, entity, 512); }
    boolean m_7740_(BlockPos pos, boolean drop, Entity entity, int recursion);
    default boolean m_7967_(Entity entity) { return false; }
}
