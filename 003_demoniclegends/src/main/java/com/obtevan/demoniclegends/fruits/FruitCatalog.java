package com.obtevan.demoniclegends.fruits;

import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import net.mcreator.minepiece.item.ItemDevilFruitItem;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Single definition of what counts as a devil fruit, together with its category and
 * canonical identity.
 */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class FruitCatalog {
    // One stack per canonical fruit, sorted by canonical id; cleared when tags reload.
    private static List<ItemStack> cached;

    // MinePiece taxonomy tags.
    public static final TagKey<Item> FRUIT = ItemTags.create(new ResourceLocation("minepiece", "devil_fruit"));
    public static final TagKey<Item> ZOAN = ItemTags.create(new ResourceLocation("minepiece", "zoan"));
    public static final TagKey<Item> LOGIA = ItemTags.create(new ResourceLocation("minepiece", "logia"));

    /**
     * The generic minepiece:item_devil_fruit item never counts, even though it would otherwise
     * match the devil fruit class or tag.
     */
    public static boolean fruit(ItemStack stack){
        if (stack == null || stack.m_41720_() == Items.f_41852_) return false;
        var id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return id != null && !id.toString().equals("minepiece:item_devil_fruit") && (stack.m_41720_() instanceof ItemDevilFruitItem || stack.m_204117_(FRUIT)
                || (id.m_135827_().equals("demoniclegends") && (id.m_135815_().endsWith("_devil_fruit") || id.m_135815_().endsWith("_no_mi"))));
    }

    public static FruitCategory category(ItemStack stack){
        var path = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).m_135815_();
        // Transformation is checked before logia, so an item tagged both counts as a
        // transformation.
        if (stack.m_204117_(ZOAN) || TRANSFORMS.contains(path)) return FruitCategory.TRANSFORMATION;
        if (stack.m_204117_(LOGIA) || path.equals("kaze_kaze_no_mi")) return FruitCategory.LOGIA;
        return FruitCategory.PARAMECIA;
    }

    // Fruit paths that count as transformations even without the zoan tag.
    private static final Set<String> TRANSFORMS = Set.of("imu_devil_fruit", "nidhogg_devil_fruit",
        "fenrir_devil_fruit", "itsumade_devil_fruit", "fengxi_devil_fruit", "sandworm_devil_fruit", "nightmare_devil_fruit", "item_devil_fruit_imu",
        "item_devil_fruit_kira_kira", "item_devil_fruit_supa_supa",
        "jiki_jiki_no_mi");

    /**
     * Returns an empty string for unregistered items; ledger keys are built from this value.
     */
    public static String canonical(ItemStack stack){
        var id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (id == null) return "";
        // MinePiece's Imu fruit shares the identity of the demoniclegends one.
        return id.toString().equals("minepiece:item_devil_fruit_imu") ? "demoniclegends:imu_devil_fruit" : id.toString();
    }

    public static List<ItemStack> all(){
        if (cached != null) return cached;
        // The TreeMap gives a stable, id-sorted order.
        var result = new TreeMap<String, ItemStack>(); // deterministic; canonical id sorts a family together
        for (Item item : ForgeRegistries.ITEMS.getValues()) {
            var stack = new ItemStack(item);
            if (!fruit(stack)) continue;
            var id = canonical(stack);
            // The item whose own id is the canonical key represents its family.
            if (result.containsKey(id) && !ForgeRegistries.ITEMS.getKey(item).toString().equals(id)) continue;
            result.put(id, stack);
        }
        // Immutable, so callers can share the cached list.
        return cached = List.copyOf(result.values());
    }

    // Tag membership can change on reload, so the cache is dropped.
    @SubscribeEvent
    public static void tags(TagsUpdatedEvent event){
        cached = null;
    }

    private FruitCatalog(){}
}
