/*
 * Maps the seven weapon ids to indices and back, and builds item stacks for them with a Range tag.
 * It picks a random index, optionally excluding one, and gives per-index attack, duration, impact
 * and reach values through fixed lookups.
 */
package com.obtevan.neronaimu;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/** The seven Demonic Legends weapons, addressed by their index in IDS. */
public final class WorldWeaponPool {
    public static final List<String> IDS = List.of(
            "flame_crossguard_sword", "skull_crescent_axe", "sword_of_the_wailing_void",
            "longinus_spear", "honebami_toshiro", "cloud_hook_staff", "gram_sword");
    public static final int GUARD_HIGH = 6;
    public static final int GUARD_LOW = 2;

    private WorldWeaponPool() {}

    /** Looks the weapon up in the item registry; throws if Demonic Legends does not provide it. */
    public static ItemStack stack(int selected) {
        // Out-of-range indices give the empty stack instead of throwing.
        if (selected < 0 || selected >= IDS.size()) return ItemStack.f_41583_;
        ResourceLocation id = new ResourceLocation("demoniclegends", IDS.get(selected));
        Item item = ForgeRegistries.ITEMS.getValue(id);
        if (item == null) {
            throw new IllegalStateException("Demonic Legends weapon missing: " + id);
        }
        ItemStack stack = new ItemStack(item);
        // The cloud hook staff (index 5) gets a wider range than the others.
        stack.m_41784_().m_128347_("Range", selected == 5 ? 2.2 : 1.5);
        return stack;
    }

    public static int index(ItemStack stack) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // Returns -1 for items outside the demoniclegends namespace or not in IDS.
        return id != null && id.m_135827_().equals("demoniclegends") ? IDS.indexOf(id.m_135815_()) : -1;
    }

    public static int choose(RandomSource random, int except) {
        if (except < 0) return random.m_188503_(IDS.size());
        // Draws from the six indices other than except and shifts those at or above it up by one.
        // Example: with except 2, a draw of 2 gives 3, 1 stays 1, and 5 gives 6.
        int selected = random.m_188503_(IDS.size() - 1);
        return selected >= except ? selected + 1 : selected;
    }

    /**
     * Example: index 1 gives attack 4, duration 40, impact 10 and reach 3.2.
     */
    public static int attack(int selected) { return selected == 1 ? 4 : selected == 3 || selected == 5 ? 3 : 2; }
    public static int duration(int selected) {
        return selected == 1 ? 40 : selected == 4 ? 24 : selected == 3 ? 18 : 20;
    }
    public static int impact(int selected) { return selected == 4 ? 13 : selected == 3 ? 9 : 10; }
    public static double reach(int selected) { return selected == 3 ? 4.5 : selected == 5 ? 3.8 : 3.2; }
}
