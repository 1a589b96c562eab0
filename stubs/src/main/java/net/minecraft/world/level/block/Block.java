// Stand-in for Minecraft: net.minecraft.world.level.block.Block (a block kind with its states).
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class Block extends BlockBehaviour implements ItemLike {
    private static final List<BlockState> STATES = new ArrayList<>();
    private static final Map<BlockState, Integer> STATE_IDS = new IdentityHashMap<>();
    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultState;
    public Block(Properties p) {
        super(p);
        StateDefinition.Builder<Block, BlockState> b = new StateDefinition.Builder<>(this);
        m_7926_(b);
        f_49792_ = b.m_61101_(BlockState::new);
        m_49959_(f_49792_.m_61090_());
    }
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {}
    protected final void m_49959_(BlockState s) { defaultState = s; }
    public final BlockState m_49966_() { return defaultState; }
    public StateDefinition<Block, BlockState> m_49965_() { return f_49792_; }
    public static synchronized int m_49956_(BlockState state) {
        if (state == null) return 0;
        // Numbers are handed out on first request, from 1 in call order, so a state's id depends
        // on which states were asked for first; Minecraft numbers every registered state up front,
        // with air's default state at 0.
        return STATE_IDS.computeIfAbsent(state, s -> { STATES.add(s); return STATES.size(); });
    }
    public static synchronized BlockState m_49803_(int id) { return id >= 1 && id <= STATES.size() ? STATES.get(id - 1) : Blocks.f_50016_.m_49966_(); }
    public Item m_5456_() { return Item.m_41439_(this); }
    public String m_7705_() { ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(this); return id == null ? "block.unregistered" : "block." + id.m_135827_() + "." + id.m_135815_().replace('/', '.'); }
    public String toString() { ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(this); return "Block{" + (id == null ? getClass().getSimpleName() : id) + "}"; }
}
