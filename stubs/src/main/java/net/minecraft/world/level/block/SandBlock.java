// Stand-in for Minecraft: net.minecraft.world.level.block.SandBlock.
package net.minecraft.world.level.block;

public class SandBlock extends FallingBlock {
    public SandBlock(Properties p) { super(p); }
}
