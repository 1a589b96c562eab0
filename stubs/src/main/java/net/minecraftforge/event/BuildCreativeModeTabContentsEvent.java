// Stand-in for Minecraft Forge: net.minecraftforge.event.BuildCreativeModeTabContentsEvent (mod bus: fills a creative tab's entries).
package net.minecraftforge.event;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.util.MutableHashedLinkedMap;
import net.minecraftforge.eventbus.api.Event;

import java.util.function.Supplier;

/**
 * Unlike Forge's event, which also implements IModBusEvent and CreativeModeTab.Output, this stub
 * takes entries only through item suppliers, not plain ItemStacks.
 */
public final class BuildCreativeModeTabContentsEvent extends Event {
    private final CreativeModeTab tab;
    private final ResourceKey<CreativeModeTab> tabKey;
    private final FeatureFlagSet flags;
    private final boolean hasPermissions;
    private final MutableHashedLinkedMap<ItemStack, CreativeModeTab.TabVisibility> entries;

    public BuildCreativeModeTabContentsEvent(CreativeModeTab tab, ResourceKey<CreativeModeTab> tabKey, FeatureFlagSet flags, boolean hasPermissions,
            MutableHashedLinkedMap<ItemStack, CreativeModeTab.TabVisibility> entries) {
        this.tab = tab; this.tabKey = tabKey; this.flags = flags; this.hasPermissions = hasPermissions; this.entries = entries;
    }
    public CreativeModeTab getTab() { return tab; }
    public ResourceKey<CreativeModeTab> getTabKey() { return tabKey; }
    public FeatureFlagSet getFlags() { return flags; }
    public boolean hasPermissions() { return hasPermissions; }
    public MutableHashedLinkedMap<ItemStack, CreativeModeTab.TabVisibility> getEntries() { return entries; }

    private void put(ItemStack stack, CreativeModeTab.TabVisibility visibility) {
        if (entries.contains(stack)) throw new IllegalStateException("Accidentally adding the same item stack twice " + stack + " to a creative mode tab: " + tabKey);
        entries.put(stack, visibility);
    }
    public void accept(Supplier<? extends ItemLike> item, CreativeModeTab.TabVisibility visibility) { put(new ItemStack(item.get()), visibility); }
    public void accept(Supplier<? extends ItemLike> item) { accept(item, CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS); }
}
