// Stand-in for Minecraft: net.minecraft.world.level.levelgen.Heightmap.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public enum Types {
        /**
         * Solid here means a non-empty collision shape, asked for with a null level and position;
         * the real types test whether the state blocks motion, and each also carries a usage and a
         * save key.
         */
        WORLD_SURFACE_WG(s -> !s.m_60795_()), WORLD_SURFACE(s -> !s.m_60795_()), OCEAN_FLOOR_WG(s -> !s.m_60812_(null, null).m_83281_()),
        OCEAN_FLOOR(s -> !s.m_60812_(null, null).m_83281_()), MOTION_BLOCKING(s -> !s.m_60812_(null, null).m_83281_() || !s.m_60819_().m_76178_()),
        MOTION_BLOCKING_NO_LEAVES(s -> (!s.m_60812_(null, null).m_83281_() || !s.m_60819_().m_76178_()) && !(s.m_60734_() instanceof LeavesBlock));
        private final Predicate<BlockState> opaque;
        Types(Predicate<BlockState> opaque) { this.opaque = opaque; }
        public Predicate<BlockState> m_64299_() { return opaque; }
    }
}
