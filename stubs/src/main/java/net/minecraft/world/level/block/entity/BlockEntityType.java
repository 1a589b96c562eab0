// Stand-in for Minecraft: net.minecraft.world.level.block.entity.BlockEntityType (makes block entities for its blocks).
package net.minecraft.world.level.block.entity;

import com.mojang.datafixers.types.Type;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityType<T extends BlockEntity> {
    private static final List<BlockEntityType<?>> ALL = new CopyOnWriteArrayList<>();
    public static final BlockEntityType<ChestBlockEntity> f_58918_ = new BlockEntityType<>(ChestBlockEntity::new, Set.of(net.minecraft.world.level.block.Blocks.f_50087_), null);
    private final BlockEntitySupplier<? extends T> factory; private final Set<Block> validBlocks;
    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks, Type<?> dataType) { this.factory = factory; this.validBlocks = validBlocks; ALL.add(this); }
    public static net.minecraft.resources.ResourceLocation m_58954_(BlockEntityType<?> type) { return net.minecraft.core.registries.BuiltInRegistries.f_257049_.m_7981_(type); }
    public T m_155264_(BlockPos pos, BlockState state) { return factory.m_155267_(pos, state); }
    public boolean m_155262_(BlockState state) { return validBlocks.contains(state.m_60734_()); }
    /**
     * Scans every type made so far, in construction order, and returns the first whose block set
     * holds the state's block, or null; Minecraft's BlockEntityType has no such lookup.
     */
    static BlockEntityType<?> forBlock(BlockState state) { for (BlockEntityType<?> t : ALL) if (t.m_155262_(state)) return t; return null; }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> { T m_155267_(BlockPos pos, BlockState state); }

    public static final class Builder<T extends BlockEntity> {
        private final BlockEntitySupplier<? extends T> factory; private final Set<Block> validBlocks;
        private Builder(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) { this.factory = factory; this.validBlocks = validBlocks; }
        public static <T extends BlockEntity> Builder<T> m_155273_(BlockEntitySupplier<? extends T> factory, Block... blocks) { return new Builder<>(factory, Set.of(blocks)); }
        public BlockEntityType<T> m_58966_(Type<?> dataType) { return new BlockEntityType<>(factory, validBlocks, dataType); }
    }
}
