// Stand-in for Minecraft: net.minecraft.world.level.block.entity.BlockEntityType (a plain shell; members are added from the project's callers).
package net.minecraft.world.level.block.entity;

public class BlockEntityType<T extends BlockEntity> {
    public static final class Builder<T extends BlockEntity> {
    }
}
