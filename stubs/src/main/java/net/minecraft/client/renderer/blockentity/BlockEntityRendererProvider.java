// Stand-in for Minecraft: net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider (makes a block entity renderer).
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> m_173570_(Context context);

    /**
     * Holds only the block entity render dispatcher, unlike Minecraft's Context, which also hands
     * out models, a font and other renderers.
     */
    class Context {
        private final BlockEntityRenderDispatcher dispatcher;

        public Context(BlockEntityRenderDispatcher dispatcher) { this.dispatcher = dispatcher; }

        public BlockEntityRenderDispatcher m_173581_() { return dispatcher; }
    }
}
