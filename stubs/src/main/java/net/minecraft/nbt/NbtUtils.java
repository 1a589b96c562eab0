// Stand-in for Minecraft: net.minecraft.nbt.NbtUtils (block states as nbt).
package net.minecraft.nbt;

import java.util.Map;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class NbtUtils {
    public static CompoundTag m_129202_(BlockState state) {
        CompoundTag t = new CompoundTag();
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
        t.m_128359_("Name", id == null ? "minecraft:air" : id.toString());
        if (!state.m_61148_().isEmpty()) {
            CompoundTag props = new CompoundTag();
            for (Map.Entry<Property<?>, Comparable<?>> e : state.m_61148_().entrySet()) props.m_128359_(e.getKey().m_61708_(), name(e.getKey(), e.getValue()));
            t.m_128365_("Properties", props);
        }
        return t;
    }
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String name(Property p, Comparable v) { return p.m_6940_(v); }
    public static BlockState m_247651_(HolderGetter<Block> blocks, CompoundTag tag) {
        if (!tag.m_128425_("Name", 8)) return Blocks.f_50016_.m_49966_();
        ResourceLocation id = new ResourceLocation(tag.m_128461_("Name"));
        var holder = blocks.m_254902_(ResourceKey.m_135785_(Registries.f_256747_, id));
        if (holder.isEmpty() || !holder.get().m_203633_()) return Blocks.f_50016_.m_49966_();
        BlockState state = holder.get().m_203334_().m_49966_();
        if (tag.m_128425_("Properties", 10)) {
            CompoundTag props = tag.m_128469_("Properties");
            for (String key : props.m_128431_()) {
                Property<?> p = state.m_60734_().m_49965_().m_61081_(key);
                if (p != null) state = set(state, p, props.m_128461_(key));
            }
        }
        return state;
    }
    /**
     * An unparsable value leaves the state unchanged without the warning Minecraft logs.
     */
    private static <T extends Comparable<T>> BlockState set(BlockState s, Property<T> p, String value) { return p.m_6215_(value).map(v -> s.m_61124_(p, v)).orElse(s); }
}
