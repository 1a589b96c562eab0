// Stand-in for Minecraft: net.minecraft.world.level.block.state.BlockBehaviour (block behaviour and its build properties).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties f_60439_;
    protected BlockBehaviour(Properties p) { f_60439_ = p; }
    public Properties props() { return f_60439_; }
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) { return InteractionResult.PASS; }
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
        if (state.m_155947_() && !state.m_60713_(next.m_60734_())) level.m_46747_(pos);
    }
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {}
    public boolean m_6104_(BlockState state, BlockState adjacent, net.minecraft.core.Direction side) { return false; }
    public void m_213897_(BlockState state, net.minecraft.server.level.ServerLevel level, BlockPos pos, net.minecraft.util.RandomSource random) {}
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {}
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
    public BlockState m_6843_(BlockState state, Rotation r) { return state; }
    public BlockState m_6943_(BlockState state, Mirror m) { return state; }
    public FluidState m_5888_(BlockState state) { return net.minecraft.world.level.material.Fluid.EMPTY_FLUID.m_76145_(); }
    /**
     * Every colliding non-air block gets a full cube here; Minecraft uses the block's own shape,
     * so doors, chests and the like differ.
     */
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos) { return f_60439_.hasCollision && !f_60439_.isAir ? Shapes.m_83144_() : Shapes.m_83040_(); }
    public float m_7325_() { return f_60439_.explosionResistance; }

    public static class Properties {
        public float destroyTime, explosionResistance; public boolean isAir, hasCollision = true, randomTicks, replaceable;
        public SoundType soundType = SoundType.f_56740_; public PushReaction pushReaction = PushReaction.NORMAL;
        public static Properties m_284310_() { return new Properties(); }
        public static Properties m_60926_(BlockBehaviour b) {
            Properties o = b.f_60439_, p = new Properties();
            p.destroyTime = o.destroyTime; p.explosionResistance = o.explosionResistance; p.isAir = o.isAir; p.hasCollision = o.hasCollision;
            p.randomTicks = o.randomTicks; p.replaceable = o.replaceable; p.soundType = o.soundType; p.pushReaction = o.pushReaction;
            return p;
        }
        public Properties m_60913_(float destroy, float resistance) { destroyTime = destroy; explosionResistance = Math.max(0, resistance); return this; }
        public Properties m_60978_(float strength) { return m_60913_(strength, strength); }
        public Properties m_60966_() { return m_60978_(0); }
        public Properties m_60918_(SoundType s) { soundType = s; return this; }
        public Properties m_60977_() { randomTicks = true; return this; }
        public Properties m_60910_() { hasCollision = false; return this; }
        public Properties m_60996_() { isAir = true; return this; }
        public Properties m_278166_(PushReaction r) { pushReaction = r; return this; }
        public Properties m_280170_() { replaceable = true; return this; }
    }
}
