// Stand-in for Minecraft: net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity (a container with a loot table, rolled when first opened).
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public abstract class RandomizableContainerBlockEntity extends BaseContainerBlockEntity {
    protected ResourceLocation f_59605_; protected long f_59606_;
    protected final List<ItemStack> items;
    protected RandomizableContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int size) {
        super(type, pos, state); items = new ArrayList<>(Collections.nCopies(size, ItemStack.f_41583_));
    }
    public net.minecraft.world.inventory.AbstractContainerMenu m_7208_(int id, net.minecraft.world.entity.player.Inventory inventory, Player player) { m_59640_(player); return super.m_7208_(id, inventory, player); }
    /** Opened the first time: its loot table (the server's, as Forge's LootTableLoadEvent left it) is rolled, through Forge's global loot modifiers, and fills free slots at random, once. */
    public void m_59640_(Player player) {
        // The player is ignored; Minecraft adds its luck to the loot roll.
        if (f_59605_ == null || !(f_58857_ instanceof net.minecraft.server.level.ServerLevel level)) return;
        net.minecraft.world.level.storage.loot.LootTable table = level.m_7654_().lootTable(f_59605_);
        f_59605_ = null;
        net.minecraft.util.RandomSource random = net.minecraft.util.RandomSource.m_216335_(f_59606_ == 0 ? level.f_46441_.m_188505_() : f_59606_);
        // Each stack goes whole into a random empty slot and is lost when none is free;
        // Minecraft's fill also splits stacks over empty slots.
        for (ItemStack stack : table.roll(new net.minecraft.world.level.storage.loot.LootContext(level, random))) {
            List<Integer> free = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) if (items.get(i).m_41619_()) free.add(i);
            if (!free.isEmpty()) items.set(free.get(random.m_188503_(free.size())), stack);
        }
        m_6596_();
    }
    public void m_59626_(ResourceLocation table, long seed) { f_59605_ = table; f_59606_ = seed; }
    public int m_6643_() { return items.size(); }
    /**
     * No loot roll happens first; Minecraft's slot methods roll any pending loot table before use.
     */
    public boolean m_7983_() { for (ItemStack s : items) if (!s.m_41619_()) return false; return true; }
    public ItemStack m_8020_(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_; }
    public ItemStack m_7407_(int slot, int amount) { ItemStack s = m_8020_(slot); if (s.m_41619_()) return ItemStack.f_41583_; ItemStack out = s.m_41620_(amount); m_6596_(); return out; }
    public ItemStack m_8016_(int slot) { ItemStack s = m_8020_(slot); if (slot >= 0 && slot < items.size()) items.set(slot, ItemStack.f_41583_); return s; }
    public void m_6836_(int slot, ItemStack stack) { if (slot >= 0 && slot < items.size()) { items.set(slot, stack); m_6596_(); } }
    /**
     * Always true, with no reach check as in Minecraft.
     */
    public boolean m_6542_(Player player) { return true; }
    public void m_6211_() { Collections.fill(items, ItemStack.f_41583_); }
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        if (tag.m_128425_("LootTable", 8)) { f_59605_ = new ResourceLocation(tag.m_128461_("LootTable")); f_59606_ = tag.m_128454_("LootTableSeed"); }
        Collections.fill(items, ItemStack.f_41583_);
        ListTag list = tag.m_128437_("Items", 10);
        for (int i = 0; i < list.size(); i++) { CompoundTag t = list.m_128728_(i); int slot = t.m_128445_("Slot") & 255; if (slot < items.size()) items.set(slot, ItemStack.m_41712_(t)); }
    }
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (f_59605_ != null) { tag.m_128359_("LootTable", f_59605_.toString()); if (f_59606_ != 0) tag.m_128356_("LootTableSeed", f_59606_); }
        ListTag list = new ListTag();
        for (int i = 0; i < items.size(); i++) if (!items.get(i).m_41619_()) { CompoundTag t = new CompoundTag(); t.m_128344_("Slot", (byte) i); items.get(i).m_41739_(t); list.add(t); }
        tag.m_128365_("Items", list);
    }
}
