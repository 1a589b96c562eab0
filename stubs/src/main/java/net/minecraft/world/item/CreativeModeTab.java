// Stand-in for Minecraft: net.minecraft.world.item.CreativeModeTab (a titled list of items; Forge adds builder()).
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final Component displayName; private final Supplier<ItemStack> iconGenerator; private final DisplayItemsGenerator displayItemsGenerator;
    CreativeModeTab(Component displayName, Supplier<ItemStack> icon, DisplayItemsGenerator gen) { this.displayName = displayName; iconGenerator = icon; displayItemsGenerator = gen; }
    public static Builder builder() { return new Builder(); }
    public Component m_40786_() { return displayName; }
    public ItemStack m_40787_() { return iconGenerator.get(); }
    public List<ItemStack> m_260957_() {
        List<ItemStack> out = new ArrayList<>();
        // Runs the generator on every call and keeps every stack, search-only ones too; Minecraft
        // caches the list, sorts stacks by visibility and rejects duplicates or counts other than
        // one.
        displayItemsGenerator.m_257865_(new ItemDisplayParameters(), new Output() { public void m_246267_(ItemStack s, TabVisibility v) { out.add(s); } });
        return out;
    }

    public static class Builder {
        private Component displayName = Component.m_237119_(); private Supplier<ItemStack> icon = () -> ItemStack.f_41583_; private DisplayItemsGenerator gen = (p, o) -> {};
        public Builder m_257941_(Component c) { displayName = c; return this; }
        public Builder m_257737_(Supplier<ItemStack> s) { icon = s; return this; }
        public Builder m_257501_(DisplayItemsGenerator g) { gen = g; return this; }
        public Builder m_257809_() { return this; }
        public CreativeModeTab m_257652_() { return new CreativeModeTab(displayName, icon, gen); }
    }
    public static class ItemDisplayParameters {}
    @FunctionalInterface
    public interface DisplayItemsGenerator { void m_257865_(ItemDisplayParameters params, Output output); }
    public interface Output {
        void m_246267_(ItemStack stack, TabVisibility visibility);
        default void m_246342_(ItemStack stack) { m_246267_(stack, TabVisibility.PARENT_AND_SEARCH_TABS); }
        default void m_246326_(ItemLike item) { m_246342_(new ItemStack(item)); }
    }
    public enum TabVisibility { PARENT_AND_SEARCH_TABS, PARENT_TAB_ONLY, SEARCH_TAB_ONLY }
}
