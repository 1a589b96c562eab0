// Stand-in for Minecraft: net.minecraft.world.level.ExplosionDamageCalculator (how much blocks resist an explosion).
package net.minecraft.world.level;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/**
 * Entity searches here scan every entity and its parts on each call, whereas Minecraft looks only
 * in the entity sections that meet the box.
 */
public class ExplosionDamageCalculator {
    public Optional<Float> m_6617_(Explosion explosion, BlockGetter level, BlockPos pos, BlockState state, FluidState fluid) {
        return state.m_60795_() && fluid.m_76178_() ? Optional.empty() : Optional.of(Math.max(state.getExplosionResistance(level, pos, explosion), fluid.m_76178_() ? 0 : 100.0F));
    }
    /**
     * This can return false here, while Minecraft's default returns true for every block.
     */
    public boolean m_6714_(Explosion explosion, BlockGetter level, BlockPos pos, BlockState state, float power) { return !state.m_60795_() && state.m_60800_(level, pos) >= 0; }
}
