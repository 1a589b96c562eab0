// Stand-in for Minecraft Forge: net.minecraftforge.event.level.PistonEvent (Pre: canceled, the piston does not move).
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Cancelable;

public class PistonEvent extends BlockEvent {
    public enum PistonMoveType { EXTEND, RETRACT }

    private final Direction direction;
    private final PistonMoveType moveType;

    public PistonEvent(Level level, BlockPos pos, Direction direction, PistonMoveType moveType) {
        super(level, pos, level.m_8055_(pos)); this.direction = direction; this.moveType = moveType;
    }
    public Direction getDirection() { return direction; }
    public PistonMoveType getPistonMoveType() { return moveType; }
    /**
     * This stub has no getStructureHelper, unlike Forge's PistonEvent, which offers one to resolve
     * the blocks the piston would move.
     */
    public BlockPos getFaceOffsetPos() { return getPos().m_121945_(direction); }

    @Cancelable
    public static class Pre extends PistonEvent {
        public Pre(Level level, BlockPos pos, Direction direction, PistonMoveType moveType) { super(level, pos, direction, moveType); }
    }
    public static class Post extends PistonEvent {
        public Post(Level level, BlockPos pos, Direction direction, PistonMoveType moveType) { super(level, pos, direction, moveType); }
    }
}
