/*
 * Adjusts item tooltips for stacks that FruitCatalog reports as fruits. Lines after the first that
 * mention a treasure chest or random exclusion, but not a category, are set aside. Fruits whose
 * registry namespace is not demoniclegends only lose their roll-category lines. The mod's own
 * fruits are cut down to the first line, then given one Type line followed by the set-aside
 * treasure lines.
 */
package com.obtevan.demoniclegends.update19814.client;

import com.obtevan.demoniclegends.fruits.FruitCatalog;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/** Rebuilds the tooltip of this mod's fruits; other fruits only lose their roll-category lines. */
@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class FruitTooltips73 {
    /**
     * Lowest priority makes this listener run after higher-priority tooltip listeners, so the
     * lines it strips or keeps include the ones they added.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        if (!FruitCatalog.fruit(stack)) return;
        var lines = event.getToolTip();
        boolean ours = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).m_135827_()
                .equals("demoniclegends");
        java.util.List<Component> treasure = new java.util.ArrayList<>();
        // Index 0 is skipped because it is the line left in place when the tooltip is rebuilt.
        for (int i = 1; i < lines.size(); i++) {
            String text = lines.get(i).getString().toLowerCase(java.util.Locale.ROOT);
            if (!text.contains("category") && (text.contains("treasure chest:")
                    || text.contains("excluded from random")))
                treasure.add(lines.get(i));
        }
        if (!ours) {
            lines.removeIf(line -> {
                String text = line.getString().toLowerCase(java.util.Locale.ROOT);
                return text.contains("fruit-roll category") || text.contains("% category");
            });
            return;
        }
        while (lines.size() > 1) lines.remove(1);
        String type = switch (FruitCatalog.category(stack)) {
            case LOGIA -> "Logia";
            case TRANSFORMATION -> "Transformation";
            case PARAMECIA -> "Paramecia";
        };
        String id = FruitCatalog.canonical(stack);
        // These name checks run after the category switch and in this order, so an id matching
        // both lists ends as Paramecia.
        if (id.contains("cthulhu") || id.contains("nidhogg") || id.contains("fenrir")
                || id.contains("nightmare") || id.contains("itsumade") || id.contains("fengxi")
                || id.contains("sandworm")) type = "Mythical Zoan";
        if (id.contains("jiki") || id.contains("fuwa") || id.contains("doku")
                || id.contains("thorn")) type = "Paramecia";
        lines.add(Component.m_237113_("Type: " + type));
        lines.addAll(treasure);
    }
}
